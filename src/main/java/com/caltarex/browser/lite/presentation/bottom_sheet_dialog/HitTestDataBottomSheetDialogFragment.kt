/*
 * Builds a bottom-sheet context menu for a long-pressed web element described by a HitTestData,
 * and passes the chosen action to a WebViewBottomSheetDialogListener. newInstance puts the data in
 * the arguments bundle and keeps the listener in a field. onCreate injects dependencies and reads
 * the data back, and addContextMenu, onViewCreated and onClick all depend on that. addContextMenu
 * adds link items when href is valid and an image item when imgSrc qualifies. onClick maps the
 * tapped item's id to a listener call, records news clicks for link actions, then dismisses the
 * sheet.
 */
package com.caltarex.browser.lite.presentation.bottom_sheet_dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.browser.lite.data.HitTestDataType
import com.caltarex.browser.lite.utils.ThreadUtils
import com.caltarex.common.extensions.isValidString
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.copyToClipboard
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.ioc.Ioc
import javax.inject.Inject

class HitTestDataBottomSheetDialogFragment : BaseContextMenuBottomDialog() {

    /**
     * Set in onCreate from the arguments bundle; reading it before then throws, because it is
     * lateinit.
     */
    private lateinit var hitTestData: HitTestData
    /**
     * Held only in this field, not in the arguments bundle, and cleared in onDestroy, so every
     * call on it is null-safe.
     */
    private var listener: WebViewBottomSheetDialogListener? = null

    @Inject
    lateinit var privacySettings: PrivacySettings

    @Inject
    lateinit var preferences: AlohaBrowserPreferences

    @Inject
    lateinit var speedDialLogger: SpeedDialLogger

    companion object {

        const val HIT_TEST_DATA = "HIT_TEST_DATA"

        fun newInstance(hitTestData: HitTestData, listener: WebViewBottomSheetDialogListener): HitTestDataBottomSheetDialogFragment {
            ThreadUtils.checkThread("BaseContextMenuBottomDialog.newInstance")
            val fragment = HitTestDataBottomSheetDialogFragment()
            val bundle = Bundle(1)
            bundle.putSerializable(HIT_TEST_DATA, hitTestData)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * Link items need a valid href, and an UNKNOWN_TYPE link also gets a download attempt. The
     * image item is checked separately, so a linked image can show both groups.
     */
    override fun addContextMenu(container: ViewGroup) {
        val url: String? = hitTestData.href
        if (url.isValidString()) {
            // The first item opens a tab in the current mode, the third one in the opposite mode
            container.addView(createMenuItem(if (privacySettings.isIncognito) R.string.action_new_private_tab else R.string.action_new_tab, R.id.actionNewTab, url))
            container.addView(createMenuItem(R.string.action_new_background_tab, R.id.actionNewBackgroundTab, url))
            container.addView(createMenuItem(if (privacySettings.isIncognito) R.string.action_new_tab else R.string.action_new_private_tab, R.id.actionNewPrivateTab, url))
            container.addView(createMenuItem(R.string.action_open, R.id.actionOpen, url))
            container.addView(createMenuItem(R.string.action_copy, R.id.actionCopy, url))

            val dataType: HitTestDataType = hitTestData.dataType
            if (dataType == HitTestDataType.UNKNOWN_TYPE) {
                container.addView(createMenuItem(R.string.action_try_to_download, R.id.actionVideoDownload, url))
            }
        }

        val imgSrc: String? = hitTestData.imgSrc
        if (imgSrc.isValidString()) {
            // Sources ending in .svg or starting with data:image/jpeg;base64 get no show-image
            // item; the !! relies on the isValidString check just above.
            if (!imgSrc!!.endsWith(".svg") && !imgSrc.startsWith("data:image/jpeg;base64")) {
                container.addView(createMenuItem(R.string.action_show_image, R.id.actionShow, imgSrc))
            }
        }
    }

    /**
     * The counter goes up on every news-link action, but the logger event is sent only when both
     * newsCategoryId and newsBlockType are non-null; otherwise the function returns early.
     */
    private fun recordNewsClick() {
        preferences.newsClicked++
        val category = hitTestData.newsCategoryId ?: return
        val blockType = hitTestData.newsBlockType ?: return
        speedDialLogger.sendSpeedDialNewsClickedEvent(
            arrayOf("category", "blockType"),
            arrayOf(category, blockType)
        )
    }

    private fun openInCurrentTab(url: String?) {
        if (url != null) {
            if (hitTestData.isNewsLink) {
                recordNewsClick()
            }
            listener?.onOpenInCurrentTab(url, hitTestData.isNewsLink)
        }
    }

    private fun openInNewBackgroundTab(url: String?) {
        if (url != null) {
            if (hitTestData.isNewsLink) {
                recordNewsClick()
            }
            listener?.onOpenInNewBackgroundTab(url)
        }
    }

    /**
     * Opens a normal tab in incognito mode and a private tab otherwise, which matches the label
     * addContextMenu gives the actionNewPrivateTab item.
     */
    private fun openInNewTabOrPrivateTab(url: String?) {
        if (url != null) {
            if (hitTestData.isNewsLink) {
                recordNewsClick()
            }
            if (privacySettings.isIncognito) {
                listener?.onOpenInNewTab(url)
            } else {
                listener?.onOpenInNewPrivateTab(url)
            }
        }
    }

    /**
     * Opens a private tab in incognito mode and a normal tab otherwise, which matches the label of
     * the actionNewTab item.
     */
    private fun openInAlternateTab(url: String?) {
        if (url != null) {
            if (hitTestData.isNewsLink) {
                recordNewsClick()
            }
            if (privacySettings.isIncognito) {
                listener?.onOpenInNewPrivateTab(url)
            } else {
                listener?.onOpenInNewTab(url)
            }
        }
    }

    override fun onClick(view: View) {
        // Show-image and download read the view's tag, while the tab actions ignore it and use
        // href.
        val url = view.tag.toString()
        val href: String? = hitTestData.href
        when (view.id) {
            R.id.actionNewTab -> openInAlternateTab(href)
            R.id.actionNewBackgroundTab -> openInNewBackgroundTab(href)
            R.id.actionNewPrivateTab -> openInNewTabOrPrivateTab(href)
            R.id.actionOpen -> openInCurrentTab(href)
            R.id.actionCopy -> copyToClipboard()
            R.id.actionShow -> listener?.onShowImage(url)
            R.id.actionVideoDownload -> listener?.tryToDownload(url)
        }

        // Runs after any click, including ids not matched above; the state-loss variant avoids an
        // exception when the click arrives after the host has saved its state.
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before any use of privacySettings, preferences or speedDialLogger.
        Ioc.inject(this)

        hitTestData = arguments?.getSerializable(HIT_TEST_DATA) as HitTestData
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // hitTestData is already set here because onCreate runs before onViewCreated.
        titleTextView.setText(hitTestData.getTitleStringRes())
    }

    /**
     * An image with a valid imgSrc copies the image address; otherwise href is copied when it is
     * valid. A success toast follows either path.
     */
    private fun copyToClipboard() {
        if (hitTestData.isImage() && hitTestData.imgSrc.isValidString()) {
            context?.copyToClipboard(hitTestData.imgSrc)
            Toast.makeText(activity, R.string.action_copy_success, Toast.LENGTH_SHORT).show()
            return
        } else {
            if (hitTestData.href.isValidString()) {
                context?.copyToClipboard(hitTestData.href)
            }
        }
        Toast.makeText(activity, R.string.action_copy_success, Toast.LENGTH_SHORT).show()
    }

}
