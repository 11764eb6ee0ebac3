/*
 * Declares an asynchronous server lookup that reports either a Server or an error message through
 * a callback.
 */
package com.pelnerio.vpn.transport

import com.pelnerio.vpn.transport.entity.Server

interface MunityTransportService {

    interface DataCallbackAsync<Entity> {
        fun onDataReceived(item: Entity)
        fun onError(message: String)
    }

    /**
     * Because the callback is declared with "in Server", handlers typed for any supertype of
     * Server are accepted.
     */
    fun getServer(callback: DataCallbackAsync<in Server>, timeout: Int, defaultServer: Server)
}
