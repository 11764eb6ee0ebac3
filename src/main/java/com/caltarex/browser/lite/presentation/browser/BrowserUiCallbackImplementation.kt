/*
 * Receives the browser screen's UI and web events, such as bottom-bar buttons, downloads, exit
 * requests, full-screen video, file uploads and news context menus, and turns each one into work
 * on tabs, dialogs, navigation or an injected manager. Many methods hand the event straight to
 * TabRouteManager, FullscreenWebVideoManager, HitTestDataManager or FileChooserManager. Others act
 * on tabsManager.currentTab and liteBrowserUi together, and they do nothing when there is no
 * current tab. The only state the class keeps itself is lastBackPressTime, which links successive
 * finishApplication calls for press-twice-to-exit. Methods that touch views check the thread
 * first.
 */
package com.caltarex.browser.lite.presentation.browser

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.bookmarks.AddBookmarkDialogView
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.NewBookmark
import com.caltarex.bookmarks.NewFavorite
import com.caltarex.bookmarks.NewSpeedDial
import com.caltarex.bookmarks.folderpicker.NewBookmarkFolderPickerDialog
import com.caltarex.bookmarks.loggers.AddBookmarkButtonClickEventLogger
import com.caltarex.bottombarbase.BaseBottomBarView
import com.caltarex.browser.lite.Application
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.bromium.implementations.AlohaState
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.browser.lite.data.HitTestDataType
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.presentation.base.dialog.FinishApplicationConfirmationDialog
import com.caltarex.browser.lite.presentation.main.ExitApplicationManager
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.main.MainActivityViewModel
import com.caltarex.browser.lite.presentation.main.NavigationActivity
import com.caltarex.browser.lite.presentation.settings.NewsSettingsFragmentArgs
import com.caltarex.browser.lite.presentation.settings.SettingsViewPrefsImpl
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.services.AlohaStringProvider
import com.caltarex.browser.lite.utils.RemoteLoggerProvider
import com.caltarex.browser.lite.utils.ThreadUtils
import com.caltarex.browser.lite.utils.checkUiThread
import com.caltarex.common.utils.permissions.RationaleStorageDialog
import com.caltarex.common.extensions.invalidateBrightness
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.common.extensions.snack
import com.caltarex.common.isSpeedDialUrl
import com.caltarex.common.managers.FileChooserManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.uimode.UiModeSettings
import com.caltarex.common.utils.IntentUtils
import com.caltarex.common.utils.MD5
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.common.utils.UI
import com.caltarex.extensions.visible
import com.caltarex.history.History
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import com.caltarex.loggers.implmentation.ShareButtonPressEventLogger
import com.caltarex.news.data.News
import com.amplitude.api.Amplitude
import com.ioc.Dependency
import com.thanosfisherman.mayi.MayI

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * hitTestDataManager, tabRouteManager and customShowViewManager are public vars, so they can be
 * reassigned after construction, and every call reads whatever value the field holds at that
 * moment.
 */
@Dependency
class BrowserUiCallbackImplementation(
    private val activity: AppCompatActivity,
    var hitTestDataManager: HitTestDataManager,
    var tabRouteManager: TabRouteManager,
    var customShowViewManager: FullscreenWebVideoManager,
    private val stringProvider: AlohaStringProvider,
    private val privacySettings: PrivacySettings,
    private val tabsManager: TabsManager,
    private val activityViewModel: MainActivityViewModel,
    private val fileChooserManager: FileChooserManager,
    private var addBookmarkButtonClickEventLogger: AddBookmarkButtonClickEventLogger,
    private val shareButtonPressEventLogger: ShareButtonPressEventLogger,
    private val uiModeSettings: UiModeSettings,
    private val liteBrowserUi: LiteBrowserUi,
    private val roomDatabase: RoomDataSource,
    private val settingsViewPrefs: SettingsViewPrefsImpl,
    private val preferences: AlohaBrowserPreferences,
    private val noAdsPurchaseScreenLogger: NoAdsPurchaseScreenLogger,
    private val billingAvailabilityChecker: BillingAvailabilityChecker
) : BrowserUiCallback {

    /**
     * Holds the SystemClock.elapsedRealtime milliseconds of the last "press once more to exit"
     * toast. Its starting value of 0 means the first non-immediate exit request shows the toast
     * once the device has been up for more than three seconds.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Runs on the UI dispatcher and returns the launched Job. If the user already has bookmark
     * folders, a folder picker chooses the target. Otherwise the title and URL are saved directly
     * through the view model. It accepts any NewFavorite, and callers pass NewBookmark instances.
     */
    fun addFavoriteToBookmarks(favorite: NewFavorite, showSnackbar: Boolean = false) = GlobalScope.launch(UI) {
        if (activityViewModel.isAnyBookmarkFolderExists()) {
            NewBookmarkFolderPickerDialog.showNewBookmarkFolderPickerDialog(
                activity,
                roomDatabase.bookmarks(), BookmarkEntity(favorite.title, favorite.url),
                stringProvider
            ) {
                // On the folder-picker path, the snackbar waits for the picker's callback, so it
                // appears only after the user has chosen a folder.
                if (showSnackbar) {
                    activity.snack(R.string.history_moved_to_bookmarks, android.R.id.content)
                }
            }
        } else {
            activityViewModel.addToBookmark(favorite.title, favorite.url)
            if (showSnackbar) {
                activity.snack(R.string.history_moved_to_bookmarks, android.R.id.content)
            }
        }
    }

    fun addToSpeedDial(favorite: NewFavorite) {
        liteBrowserUi.speedDial.favoritesView.presenter.add(favorite.title, favorite.url)
    }

    /**
     * Trace of the cases. If the speed dial is shown and tabsManager.canGoBackFromSD() is true,
     * the result is true. Otherwise a current tab is required. With the speed dial hidden, the
     * result is true even without web history. With the speed dial shown, the result is true only
     * if the web view can go back. For example, the speed dial is shown, the tab has no history
     * and canGoBackFromSD is false, so the result is false.
     */
    override fun canGoBackwardOrShowSpeedDial(): Boolean {
        val tab = tabsManager.currentTab
        val shownSpeedDial = liteBrowserUi.isSpeedDialShown
        if (shownSpeedDial && tabsManager.canGoBackFromSD()) return true
        return tab != null && (tab.webView()?.canGoBack() == true || !shownSpeedDial)
    }

    override fun canGoForward(): Boolean {
        // Returns false when there is no current tab or the tab has no web view.
        return tabsManager.currentTab?.webView()?.canGoForward() ?: false
    }

    override fun closeCurrentTab() {
        // Uses the same logic as the back button, so with history in the web view this navigates
        // back instead of closing anything.
        onBottomBackward()
    }

    override fun download(url: String) {
        // This is a plain prefix check, so both http and https URLs pass. Any other scheme gets an
        // error toast and no permission request.
        if (!url.startsWith("http")) {
            Toast.makeText(activity, R.string.download_error_server, Toast.LENGTH_LONG).show()
            return
        }

        // The storage permission flow runs asynchronously. The rationale dialog appears only while
        // the activity is alive. A permanent denial shows the negative dialog. A plain denial ends
        // silently with nothing queued.
        MayI.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onRationale { _, request ->
                if (!activity.isFinishing) {
                    RationaleStorageDialog.show(activity, request)
                }
            }
            .onResult {
                if (it.isPermanentlyDenied) {
                    RationaleStorageDialog.onNegative(activity, null, -1)
                    return@onResult
                }

                if (!it.isGranted) return@onResult

                val uri = Uri.parse(url)

                val filename = (uri.lastPathSegment ?: (tabsManager.lastTabTitle() ?: "download"))
                    .substringAfterLast('/').substringAfterLast('\\')
                    .takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "download"

                val request = DownloadManager.Request(uri)

                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // Files land in the public Downloads directory under the derived name. A name
                // containing path separators is cut down to its last part.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
                // The id returned by enqueue is not kept, so the download is not tracked here
                // after queuing.
                val dm = liteBrowserUi.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
            }
            .onErrorListener {
                RationaleStorageDialog.onNegative(activity, null, -1)
            }
            .check()
    }

    /**
     * There are three paths. With isNeedShowDialog false, the app exits at once. With
     * shouldShowExitConfirmation true, a press-twice toast is used. Otherwise a confirmation
     * dialog decides.
     */
    override fun finishApplication(immediately: Boolean, isNeedShowDialog: Boolean) {
        ThreadUtils.checkThread("MainActivity.finishApplication")
        if (!isNeedShowDialog) {
            ExitApplicationManager.manageExit(activity, privacySettings)
            return
        }
        if (preferences.shouldShowExitConfirmation) {
            // Example: with lastBackPressTime 0, a press at 10000 ms differs by 10000, which is at
            // least 3000, so the toast shows and the time is stored. A press at 11500 differs by
            // 1500, so the app exits. A press at 14000 would show the toast again. Passing
            // immediately skips the toast.
            if (!immediately && SystemClock.elapsedRealtime() - lastBackPressTime >= 3000) {
                Toast.makeText(
                    activity,
                    stringProvider.getString(R.string.toast_press_once_more_to_exit),
                    Toast.LENGTH_LONG
                ).show()

                lastBackPressTime = SystemClock.elapsedRealtime()
            } else {
                ExitApplicationManager.manageExit(activity, privacySettings)
            }
        } else {
            // If building or showing the dialog throws a RuntimeException, the error is logged
            // remotely and the app does not exit.
            try {
                FinishApplicationConfirmationDialog(activity, preferences).apply {
                    setOnExitClickListener {
                        ExitApplicationManager.manageExit(activity, privacySettings)
                    }
                }.also {
                    // The dialog is shown only while the activity is not finishing, because
                    // showing a window for a finishing activity can fail.
                    if (!activity.isFinishing) {
                        it.show()
                    }
                }
            } catch (e: RuntimeException) {
                RemoteLoggerProvider.remoteLogger.log(e)
            }
        }
    }

    override fun invalidateBrightnessLevel() {
        // Recomputes brightness on the night_mode_overlay view from the current UI mode settings.
        activity.invalidateBrightness(activity.findViewById(R.id.night_mode_overlay), uiModeSettings)
    }

    override fun isInFullScreenVideo(): Boolean = customShowViewManager.isCustomViewShown()

    override fun moveHistoryToBookmarks(history: History) {
        // Wraps the history entry as a NewBookmark and asks for the confirmation snackbar.
        addFavoriteToBookmarks(NewBookmark(history.title, history.url), true)
    }

    override fun onBookmarkSelected(bookmark: BookmarkEntity) {
        showInCurrentTab(bookmark.url)
    }

    override fun onBottomAddToBookmarks() {
        // The click is logged even when there is no current tab and no dialog opens.
        addBookmarkButtonClickEventLogger.sendAddBookmarkButtonClickEvent()
        tabsManager.currentTab?.also { tab ->
            val url = tab.url()
            val title = tab.titleForUser()

            val dialog = AddBookmarkDialogView(activity)
                .setTitle(title)
                .setUrl(url)
                .setDatabase(roomDatabase)
                .setDialogTitle(R.string.bookmark_item_context_menu_title)
                .addToBookmarks {
                    // A NewBookmark result goes through the folder logic, and a NewSpeedDial
                    // result goes to the speed dial. Any other result type is ignored.
                    when (it) {
                        is NewBookmark -> addFavoriteToBookmarks(it)
                        is NewSpeedDial -> addToSpeedDial(it)
                    }
                }
            if (!activity.isFinishing) {
                dialog.show()
            }
        }
    }

    override fun onBottomBackward() {
        // The order of checks matters. A popup without history closes its window. Any other tab
        // without history falls back to the activity's back handling, even with the speed dial
        // shown. With history and the speed dial shown, the speed dial is only hidden. Only after
        // that does the web view actually go back.
        checkUiThread(this, "onBottomBackward")

        tabsManager.currentTab?.also { tab ->
            val isNavigationPossible = tab.webView()?.canGoBack() == true
            if (tab.isPopup && !isNavigationPossible) {
                onCloseWindow()
                return
            }

            if (!isNavigationPossible) {
                activity.onBackPressed()
                return
            }

            if (liteBrowserUi.isSpeedDialShown) {
                liteBrowserUi.setSpeedDialVisibility(false)
                return
            }

            // The foreground listener is attached before navigating, so the navigation's events
            // reach the browser UI.
            tab.attachListener(liteBrowserUi.foregroundTabListener)
            tab.webView()?.goBackward()
            // When the current entry is not the speed dial URL, the title is refreshed and the web
            // view is put back into browserFrame.
            if (!isSpeedDialUrl(tab.getCurrentNavigationEntryUrl())) {
                liteBrowserUi.updateTitle()
                liteBrowserUi.browserFrame.addView(tab.webView())
            }
        }
    }

    override fun onBottomForward() {
        checkUiThread(this, "onBottomForward")

        tabsManager.currentTab?.also {
            // Only a definite false stops this. A missing web view gives null, which also passes
            // the check.
            if (it.webView()?.canGoForward() != false) {
                // The tab is resumed first, if needed, so a paused web view can navigate forward.
                it.resumeIfNeed()
                it.webView()?.goForward()
                it.attachListener(liteBrowserUi.foregroundTabListener)
                if (!isSpeedDialUrl(it.getCurrentNavigationEntryUrl())) {
                    liteBrowserUi.updateTitle()
                    // Unlike the backward path, this also makes the page container visible,
                    // because it may have been hidden behind the speed dial.
                    liteBrowserUi.webPageContainer.visible()
                    liteBrowserUi.browserFrame.addView(it.webView())
                }
            }
        }
    }

    override fun onBottomShare() {
        // Logging happens only when there is a current tab. Nothing is shared when the tab has no
        // URL.
        tabsManager.currentTab?.also { tab ->
            shareButtonPressEventLogger.sendShareButtonPressEvent()
            tab.url?.also { currentUrl ->
                val sendIntent = IntentUtils.sendIntent(tab.titleForUser(), currentUrl)
                activity.startActivity(
                    Intent.createChooser(
                        sendIntent,
                        stringProvider.getString(R.string.share)
                    )
                )
            }
        }
    }

    override fun onCloseWindow() {
        tabRouteManager.onCloseWindow()
    }

    override fun onFileForUploadSelected(fileUri: Uri?) {
        fileChooserManager.onFileSelected(fileUri)
    }

    override fun onHideCustomView() {
        customShowViewManager.onHideCustomView()
    }

    override fun onHitTestData(hitTestData: HitTestData) {
        hitTestDataManager.onHitTestData(hitTestData)
    }

    override fun onHttpSiteInfoClicked() {
        // The positive button only closes the dialog. The negative button opens settings through
        // NavigationActivity.startSettings(true, true), and does nothing when the host is not a
        // NavigationActivity.
        MaterialDialog.Builder(activity)
            .title(R.string.title_warning)
            .positiveText(R.string.ok)
            .negativeText(R.string.settings_https_title)
            .content(R.string.dialog_content_http_warning)
            .onNegative { _, _ ->
                (activity as? NavigationActivity)?.startSettings(true, true)
            }.show()
    }

    override fun onRemoveAdsClicked() {
        // When billing is unavailable, no event is logged and no screen opens. The purchase screen
        // also needs the host to be a MainActivity.
        if (!billingAvailabilityChecker.isBillingAvailable()) {
            return
        }
        noAdsPurchaseScreenLogger.sendNoAdsScreenOpenFromNewsAdEvent()
        (activity as? MainActivity)?.startNoAdsInApps()
    }

    override fun onShowCustomView(view: View, videoControl: WebChromeClient.CustomViewCallback?) {
        customShowViewManager.onShowCustomView(view, videoControl)
    }

    override fun onSpeedDialSettingsClicked() {
        // The indicator is marked as clicked and the bottom bar is refreshed before settings open.
        // The hard cast requires the host activity to be a MainActivity.
        settingsViewPrefs.notifyMainMenuIndicatorClicked()
        liteBrowserUi.bottomNavigation.updateMenuIndicatorState()
        (activity as MainActivity).startSettings()
    }

    override fun onTabsClicked() {
        // The current tab is paused before the tab switcher is shown.
        tabsManager.pauseCurrentTab()
        ThreadUtils.checkThread("MainActivity.onTabsClicked")
        liteBrowserUi.onTabsClicked()
    }

    override fun openFileChooser(filePathCallback: ValueCallback<Array<String>>, acceptTypes: String) {
        fileChooserManager.open(filePathCallback, acceptTypes)
    }

    override fun openHistory(history: History) {
        showInCurrentTab(history.url)
    }

    override fun openNewBackgroundTab(url: String) {
        tabRouteManager.openNewBackgroundTab(url)
    }

    override fun openNewForegroundTab(url: String) {
        tabRouteManager.openNewForegroundTab(url)
    }

    override fun openNewInCurrentTab(url: String) {
        tabRouteManager.openNewInCurrentTab(url)
    }

    override fun openPopupTab(resultMsg: Message?) {
        tabRouteManager.openPopupTab(resultMsg)
    }

    override fun showInCurrentTab(url: String?) {
        checkUiThread(this, "showInCurrentTab")

        // Connectivity is sampled before the tab is shown, so onStartLoading receives the network
        // state from the moment of the request. The tab, if any, is reset to NOT_LOADED. The view
        // model then shows the existing tab or creates one when currentTab is null. url may be
        // null.
        val isNetworkAvailableBeforeShowingTab = NetworkUtils.isConnected(Application.context)
        val currentTab = tabsManager.currentTab
        currentTab?.setState(AlohaState.NOT_LOADED)
        activityViewModel.showOrCreateCurrentTab(
            currentTab,
            liteBrowserUi.webPageContainer, liteBrowserUi.browserFrame, url
        )
        liteBrowserUi.onStartLoading(url, isNetworkAvailableBeforeShowingTab)
    }

    override fun showNewsContextMenu(newsItem: News) {
        // The MD5 of the analytics device id is appended to the news URL. An empty string is used
        // when the hash is null.
        val newsHashUrl = newsItem.url + MD5.calculateMD5(Amplitude.getInstance().deviceId).orEmpty()
        // The news item is sent through the same hit-test path as a long-press on a web link. It
        // is flagged as a news link with its category and block name, so the normal link context
        // menu can handle it.
        hitTestDataManager.onHitTestData(
            HitTestData(
                href = newsHashUrl,
                imgSrc = null,
                videoSrc = null,
                title = null,
                isNewsLink = true,
                dataType = HitTestDataType.SRC_LINK_TYPE,
                newsCategoryId = newsItem.categoryId,
                newsBlockType = newsItem.blockType.blockName
            )
        )
    }

    override fun startNewsSettings(isFromSpeedDial: Boolean) {
        // safeNavigate performs the navigation to news settings and passes whether it was opened
        // from the speed dial.
        activity.findNavController(R.id.navigationController)
            .safeNavigate(
                R.id.action_global_newsSettingsFragment,
                NewsSettingsFragmentArgs(isFromSpeedDial).toBundle()
            )
    }

    override fun tryHideCustomView(): Boolean {
        // Returns whatever the video manager reports for its attempt to leave full-screen video.
        return customShowViewManager.tryHideCustomView()
    }
}
