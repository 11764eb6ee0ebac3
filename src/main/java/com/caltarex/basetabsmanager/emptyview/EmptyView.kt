/*
 * View shown when a tab list is empty; it can be toggled, shown in a secure mode, or faded.
 */
package com.caltarex.basetabsmanager.emptyview

interface EmptyView {
    fun toggle(isShow: Boolean)
    fun showSecure()
    fun alpha(alpha: Float)
}
