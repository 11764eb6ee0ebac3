/*
 * Routes the browser's screens through the NavController found at R.id.navigationController,
 * offering helpers that open the image viewer, tabs, settings, no-ads screen, share dialog and QR
 * reader. TabsManager is shared by several helpers: the current tab is paused before the QR reader
 * starts, and the tab lists are copied into TabsFragment before the tabs screen opens. Subclasses
 * must have set a content view holding that NavController before any helper runs.
 */
package com.caltarex.browser.lite.presentation.main

import android.os.Build
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.dialogs.ShareAlohaDialogView
import com.caltarex.browser.lite.presentation.qr_reader.QrCodeActivity
import com.caltarex.browser.lite.presentation.settings.SettingsFragmentDirections
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.tabs.TabsFragment
import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.common.browser.presentation.BrowserActivity
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.common.utils.checks.ShareAlohaCheck
import com.caltarex.extensions.showAllowStateLoss
import com.caltarex.imageviewer.ImageViewerFragmentArgs
import com.caltarex.imageviewer.SourceType
import javax.inject.Inject

abstract class NavigationActivity : BrowserActivity() {

    @Inject
    lateinit var shareAlohaCheck: ShareAlohaCheck

    @Inject
    lateinit var tabsManager: TabsManager

    /**
     * Looked up again on every access rather than cached, so it works only once the content view
     * containing navigationController exists.
     */
    val navController: NavController
        get() = findNavController(R.id.navigationController)

    fun popAllFragments() {
        // Passing false keeps browserFragment itself and removes only the destinations above it;
        // if browserFragment is not on the back stack, nothing is popped.
        navController.popBackStack(R.id.browserFragment, false)
    }

    fun showImageViewer(currentImageIndex: Int, imagesQueue: Array<String>) {
        navController.safeNavigate(
            R.id.action_global_imageViewerFragment,
            ImageViewerFragmentArgs(
                SourceType.WEB,
                currentImageIndex,
                imagesQueue,
                "",
                ""
            ).toBundle()
        )
    }

    fun showShareAlohaDialogView() {
        if (!shareAlohaCheck.isNeedShowDialog()) {
            return
        }

        // A ShareAlohaDialogView already present under its class-name tag stops a second copy from
        // being shown.
        if (supportFragmentManager.findFragmentByTag(ShareAlohaDialogView::class.java.name) is ShareAlohaDialogView) {
            return
        }

        val shareLink = getString(R.string.aloha_share_with_friends_link)
        val dialog = ShareAlohaDialogView.newInstance(shareLink)

        supportFragmentManager.showAllowStateLoss(dialog)
    }

    fun showTabs() {
        // The lists are reversed copies, so tabs [A, B, C] from the manager reach TabsFragment as
        // [C, B, A]. They are set before navigating so the fragment finds them filled when it is
        // created.
        TabsFragment.privateTabs = tabsManager.getPrivateTabs<TabManagerModel>().reversed().toMutableList()
        TabsFragment.normalTabs = tabsManager.getNormalTabs<TabManagerModel>().reversed().toMutableList()
        navController.safeNavigate(R.id.action_browserFragment_to_tabsFragment)
    }

    fun startNoAdsInApps() = navController.safeNavigate(R.id.action_global_noAdsInAppsFragment)

    fun startQrCodeReader() {
        // The visible tab is paused first because the scanner opens as a separate activity on top.
        tabsManager.pauseCurrentTab()
        QrCodeActivity.start(this)
    }

    fun startSettings(openPrivacySettings: Boolean = false, scrollToHttpsSettings: Boolean = false) {
        // Only below API 21 is the current tab fully paused before settings; on newer versions it
        // is left as is.
        if (Build.VERSION.SDK_INT < 21) {
            tabsManager.fullPauseCurrentTab()
        }
        navController.safeNavigate(R.id.action_global_settingsFragment)
        // Privacy settings are reached in two steps: settings opens first, then the action defined
        // from SettingsFragment runs. scrollToHttpsSettings has an effect only when
        // openPrivacySettings is true.
        if (openPrivacySettings) {
            navController.safeNavigate(
                SettingsFragmentDirections.actionSettingsFragmentToPrivacySettingsFragment(
                    scrollToHttpsSettings
                )
            )
        }
    }
}
