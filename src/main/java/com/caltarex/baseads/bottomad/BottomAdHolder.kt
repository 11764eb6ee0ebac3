/*
 * Wraps a bottom ad view; subclasses load it, signal completion by callback, and destroy it.
 */
package com.caltarex.baseads.bottomad

import android.view.View

abstract class BottomAdHolder {
    abstract val view: View

    abstract fun isLargeAd(): Boolean

    abstract fun loadAd(callback: (BottomAdHolder) -> Unit)

    open fun onTranslationChanged() {}

    abstract fun destroyAd()
}
