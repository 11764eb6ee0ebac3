/*
 * Declares a single no-argument hook, updateGlobalHeaders, that implementers carry out when
 * called.
 */
package com.caltarex.common.browser.presentation.settings

interface GlobalHeadersHolder {

    fun updateGlobalHeaders()
}
