/*
 * Adapts a plain lambda to the scroll behavior's action-move listener, running it on every call.
 */
package com.caltarex.speeddial

import com.google.android.material.appbar.NewsScrollingViewBehavior

class ActionMoveListenerAdapter(
    private val callback: () -> Unit
) : NewsScrollingViewBehavior.ActionMoveListener {

    override fun onActionMove() {
        callback.invoke()
    }
}
