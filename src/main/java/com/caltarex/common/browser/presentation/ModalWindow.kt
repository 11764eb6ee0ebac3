/*
 * Contract for an overlay that loads a URL, optionally shows a close control, reports through
 * listeners, hides with an optional completion and may consume back presses.
 */
package com.caltarex.common.browser.presentation

interface ModalWindow {
    fun isModalWindowShown(): Boolean
    fun hide(completion: (() -> Unit)? = null, invokeHideListener: Boolean = true)
    fun presentView(url: String,
                    showClose: Boolean = true,
                    listener: ModalWindowListener? = null,
                    isOpenLinkInternal: Boolean = true,
                    hideListener: (() -> Unit)? = null)

    fun handleOnBackPressed(): Boolean
}
