/*
 * Receives a page title from a modal window, which may be null.
 */
package com.caltarex.common.browser.presentation

interface ModalWindowListener {

    fun onTitleReceived(title: String?)
}
