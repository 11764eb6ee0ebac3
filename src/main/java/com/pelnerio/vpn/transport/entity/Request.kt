/*
 * Pairs a request kind with one of three processing states: NEW_REQUEST, PROCESSING or DONE.
 */
package com.pelnerio.vpn.transport.entity

import androidx.annotation.Keep

@Keep
data class Request(
        var type: Type,
        var value: Value
) {
    enum class Type {
        GET_SERVER
    }

    enum class Value {
        NEW_REQUEST, PROCESSING, DONE
    }
}
