package com.caltarex.browser.lite.bromium.abstraction

import android.view.View
import com.caltarex.browser.lite.presentation.base.view.ModalWindowImpl

/**
 * Page events of the modal window's tab: the progress view shows while the page loads, the title
 * goes to the modal's listener, and links stay in the modal tab when it opens them internally.
 */
class TabProgressListener(private val modal: ModalWindowImpl) : TabClientListener() {

    override fun onPageLoadStarted(url: String) {
        modal.progressView.visibility = View.VISIBLE
    }

    override fun onProgressChanged(progress: Int) {
        modal.progressView.visibility = if (progress < 100) View.VISIBLE else View.GONE
    }

    override fun onPageLoaded(url: String) {
        modal.progressView.visibility = View.GONE
    }

    override fun onPageError() {
        modal.progressView.visibility = View.GONE
    }

    override fun onTitleReceived(title: String?) {
        modal.titleListener?.onTitleReceived(title)
    }

    override fun load(url: String?) {
        if (modal.isOpenLinkInternal && url != null) {
            modal.currentTab?.load(url)
        }
    }

    override fun openNewInCurrentTab(url: String) {
        load(url)
    }

    override fun openNewForegroundTab(url: String) {
        load(url)
    }

    override fun openNewBackgroundTab(url: String) {
        load(url)
    }
}
