/*
 * Single-method interface, so a lambda can supply history removal.
 */
package com.caltarex.privacysetttings

fun interface HistoryRemover {
    fun removeAllHistory()
}
