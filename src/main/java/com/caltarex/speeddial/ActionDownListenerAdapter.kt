/*
 * Adapts a plain lambda to the scroll behavior's action-down listener, running it on every call.
 */
package com.caltarex.speeddial

import com.google.android.material.appbar.NewsScrollingViewBehavior

class ActionDownListenerAdapter(
    private val callback: () -> Unit
) : NewsScrollingViewBehavior.ActionDownListener {

    override fun onActionDown() {
        callback.invoke()
    }
}
