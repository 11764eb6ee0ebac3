/*
 * Keeps an expanded flag, initially true, and calls the subclass hook processStateChanged after
 * every setExpanded, even when the value is unchanged.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.util.AttributeSet

abstract class MenuButton @JvmOverloads constructor(context: Context, attrs: AttributeSet) : IndicatablePrimaryMenuButton(context, attrs) {

    private var isExpanded = true

    abstract fun processStateChanged()

    fun setExpanded(isExpanded: Boolean) {
        this.isExpanded = isExpanded
        processStateChanged()
    }

    fun isExpanded() = isExpanded

}
