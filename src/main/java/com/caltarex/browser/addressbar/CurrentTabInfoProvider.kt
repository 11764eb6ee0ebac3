/*
 * Supplies the current tab's title and URL, each possibly null.
 */
package com.caltarex.browser.addressbar

interface CurrentTabInfoProvider {
    fun provideCurrentTabTitle(): String?
    fun provideCurrentTabUrl(): String?
}
