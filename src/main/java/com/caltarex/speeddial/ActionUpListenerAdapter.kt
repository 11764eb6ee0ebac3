/*
 * Adapts a plain lambda to the scroll behavior's action-up listener, running it on every call.
 */
package com.caltarex.speeddial

import com.google.android.material.appbar.NewsScrollingViewBehavior

class ActionUpListenerAdapter(
    private val callback: () -> Unit
) : NewsScrollingViewBehavior.ActionUpListener {

    override fun onActionUp() {
        callback.invoke()
    }
}
