/*
 * Contract for a sub view with show and hide calls, a shown flag and an optional callback for hide
 * requests.
 */
package com.caltarex.common.browser.presentation.settings

interface SettingsSubView {

    var isViewShown: Boolean

    var onHideRequested: (() -> Unit)?

    fun show()

    fun hide(isFromToolbar: Boolean = true)
}
