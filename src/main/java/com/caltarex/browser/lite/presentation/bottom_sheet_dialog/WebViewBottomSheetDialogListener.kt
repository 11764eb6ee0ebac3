package com.caltarex.browser.lite.presentation.bottom_sheet_dialog

/**
 * The actions of the link and image context menu.
 */
interface WebViewBottomSheetDialogListener {
    fun onOpenInCurrentTab(url: String, isNewsLink: Boolean)
    fun onOpenInNewBackgroundTab(url: String)
    fun onOpenInNewTab(url: String)
    fun onOpenInNewPrivateTab(url: String)
    fun onShowImage(url: String)
    fun tryToDownload(url: String)
}
