/*
 * Owns the browser screen's views, which are looked up lazily in the main activity, and the speed
 * dial. setupViews builds the speed dial and must run after the layout is set and before anything
 * touches the speed dial, banner or listener. updateForTab switches the screen to a tab. The load
 * callbacks drive the address bar, the progress bar and the bottom ad model. The ad and scroll
 * callbacks move the address bar, page container, bottom bar and banner by translation. Both
 * address bars share one AddressBarListenerImpl, and onDestroy releases it, the banner and the
 * disposables.
 */
package com.caltarex.browser.lite.presentation.browser

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.NavController
import com.caltarex.ads.provider.BottomAdHolderFactory
import com.caltarex.ads.bottomad.BottomAdViewModel
import com.caltarex.ads.bottomad.BottomAdViewModelCallback
import com.caltarex.ads.bottomad.WebBottomBannerLayout
import com.caltarex.animatedprogressbar.ToolbarProgressView
import com.caltarex.bottombarlite.BottomBarView
import com.caltarex.browser.addressbar.AddressBar
import com.caltarex.browser.addressbar.BaseAddressBar
import com.caltarex.browser.addressbar.CurrentTabInfoProvider
import com.caltarex.browser.addressbar.HttpSiteInfoClickListener
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.bromium.implementations.FrozenTab
import com.caltarex.browser.lite.di.AddressBarViewModelFactory
import com.caltarex.browser.lite.presentation.base.view.BaseFrameView
import com.caltarex.browser.lite.presentation.base.view.ModalWindowImpl
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.main.NavigationActivity
import com.caltarex.browser.lite.presentation.main.UiTranslationListener
import com.caltarex.browser.lite.presentation.settings.SettingsViewPrefsImpl
import com.caltarex.browser.lite.presentation.speeddial.factories.SpeedDialFactory
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.services.AlohaStringProvider
import com.caltarex.privacysetttings.service.HttpsRouter
import com.caltarex.browser.lite.services.UrlMutator
import com.caltarex.browser.lite.settings.Settings
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.browser.presentation.BrowserUi
import com.caltarex.common.loggers.CrashlyticsLogger
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.common.settings.uimode.UiModeSettings
import com.caltarex.common.utils.URLHelpers
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.TabSpeedDialChecker
import com.caltarex.extensions.toggleVisible
import com.caltarex.extensions.visible
import com.caltarex.bottombarbase.util.BottomBarEventsLogger
import com.caltarex.loggers.implementation.FavoritesClickEventLogger
import com.caltarex.loggers.implmentation.SearchEngineEventLogger
import com.caltarex.suggestions.trending.TrendingSearchesLogger
import com.caltarex.speeddial.SpeedDialView
import com.caltarex.suggestions.SuggestionModel
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider
import com.caltarex.suggestions.view.SuggestionsListView
import com.caltarex.suggestions.view.SuggestionsListener
import com.caltarex.suggestions.search_engine.SearchSettings
import com.caltarex.privacysetttings.view.HttpWarningView
import java.net.URLDecoder
import io.reactivex.disposables.CompositeDisposable

/**
 * The browser screen's views in the main activity's layout: address bar, speed dial, web page,
 * progress, bottom bar and bottom banner, moved together as pages load and scroll.
 */
class LiteBrowserUi(
    private val activity: MainActivity,
    private val tabsManager: TabsManager,
    private val privacySettings: Settings,
    private val speedDialFactory: SpeedDialFactory,
    private val favoritesClickEventLogger: FavoritesClickEventLogger,
    val urlMutator: UrlMutator,
    private val bottomAdViewModel: BottomAdViewModel,
    private val disposables: CompositeDisposable,
    private val currentTabInfoProvider: CurrentTabInfoProvider,
    private val incognitoModeSettings: IncognitoModeSettings,
    private val searchEnginesListProvider: SearchEnginesListProvider,
    private val searchSettings: SearchSettings,
    private val secureStateManager: SecureStateManager,
    private val urlHelpers: URLHelpers,
    private val settingsViewPrefs: SettingsViewPrefsImpl,
    private val crashlyticsLogger: CrashlyticsLogger,
    private val preferences: AlohaBrowserPreferences,
    private val addressBarViewModelFactory: AddressBarViewModelFactory,
    private val searchEngineEventLogger: SearchEngineEventLogger,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val vpnStatusProvider: VpnStatusProvider,
    private val premiumInfoProvider: PremiumInfoProvider,
    private val uiModeSettings: UiModeSettings,
    private val bottomBarEventsLogger: BottomBarEventsLogger,
    private val bottomAdHolderFactory: BottomAdHolderFactory,
    private val httpsRouter: HttpsRouter,
    private val trendingSearchesLogger: TrendingSearchesLogger,
    private val stringProvider: AlohaStringProvider
) : BrowserUi(), BottomAdViewModelCallback, UiTranslationListener, SuggestionsListener, HttpSiteInfoClickListener,
    HttpWarningView.HttpWarningViewCallback {

    val context: Context get() = activity

    // Looked up once, on first use after the activity's layout is set
    val addressBar: AddressBar by lazy { activity.findViewById<AddressBar>(R.id.address_bar) }
    val bottomNavigation: BottomBarView by lazy { activity.findViewById<BottomBarView>(R.id.bottom_navigation) }
    val toolbarProgressBar: ToolbarProgressView by lazy { activity.findViewById<ToolbarProgressView>(R.id.toolbar_progress_bar) }
    val browserFrame: BaseFrameView by lazy { activity.findViewById<BaseFrameView>(R.id.browser_frame) }
    val webPageContainer: ViewGroup by lazy { activity.findViewById<ViewGroup>(R.id.web_page_container) }
    val httpWarningView: HttpWarningView by lazy { activity.findViewById<HttpWarningView>(R.id.http_warning_view) }
    // Set in setupViews; isSpeedDialShown, suggestionsView and getCurrentAddressBar throw before
    // then.
    lateinit var speedDial: SpeedDialView
    val suggestionsView: SuggestionsListView get() = speedDial.suggestionsView
    // Both are assigned in setupViews and read first thing in onDestroy, which therefore needs
    // setupViews to have run.
    private lateinit var bottomBannerLayout: WebBottomBannerLayout
    private lateinit var addressBarListener: AddressBarListenerImpl
    // Created and attached to the activity's content root on the first openModalWindowForTile
    // call.
    private val modalWindow by lazy { ModalWindowImpl.createAndAttachTo(activity.findViewById(android.R.id.content)) }

    // One listener object, attached to each tab that becomes current in updateForTab.
    val foregroundTabListener by lazy { PhonePageViewDelegate(this) }
    val browserUiCallback: BrowserUiCallback get() = activity.callbacks
    // Always returns this object, although typed as nullable.
    val uiTranslatorListener: UiTranslationListener? get() = this
    val isSpeedDialShown: Boolean get() = speedDial.isDisplayed
    override var isVpnIconClicked = false

    fun provideBrowserUiCallback() = browserUiCallback

    /**
     * Called once the activity's layout is set: wires the bars and builds the speed dial.
     */
    fun setupViews() {
        // Must come first: the later steps use the speed dial's address bar and suggestions view.
        speedDial = speedDialFactory.create(activity, this)
        activity.findViewById<FrameLayout>(R.id.speed_dial_container).addView(speedDial)
        // One listener serves both the top address bar and the speed dial's address bar.
        addressBarListener = AddressBarListenerImpl(this)
        setupAddressBar(addressBar)
        addressBar.setListener(addressBarListener)
        setupAddressBar(speedDial.addressBar)
        speedDial.addressBar.setAddressBarListenerListener(addressBarListener)
        // Suggestion clicks come back to this object through onSuggestionClicked and
        // onSuggestionArrowClicked.
        suggestionsView.setupWith(privacySettings, searchSettings, this, trendingSearchesLogger)
        bottomNavigation.setupViewDependencies(
            BottomBarMenuListenerImpl(this, uiModeSettings, tabsManager, bottomBarEventsLogger, privacySettings),
            privacySettings, incognitoModeSettings,
            object : TabSpeedDialChecker {
                override fun isSpeedDial() = isSpeedDialShown
            },
            settingsViewPrefs
        )
        // The banner starts hidden and is added to its container once; the ad model later shows,
        // hides and slides it through the callbacks below.
        bottomBannerLayout = WebBottomBannerLayout(activity, bottomAdViewModel, bottomAdHolderFactory).also {
            it.hide()
            activity.findViewById<FrameLayout>(R.id.bottom_banner_container).addView(it)
        }
        // From here the ad model calls the banner methods below; onDestroy clears this link.
        bottomAdViewModel.bottomAdViewModelCallback = this
        // Proceed clicks on the warning return through onProceedButtonClicked.
        httpWarningView.setupWith(stringProvider, incognitoModeSettings, this)
    }

    // Both address bars get identical dependencies, so they behave alike whichever one is shown.
    private fun setupAddressBar(bar: BaseAddressBar) = bar.setupWith(
        preferences, currentTabInfoProvider, privacySettings, searchSettings, searchEnginesListProvider,
        incognitoModeSettings, secureStateManager, urlHelpers, addressBarViewModelFactory, buildConfigInfoProvider,
        vpnStatusProvider, this, crashlyticsLogger, searchEngineEventLogger, premiumInfoProvider
    )

    fun onDestroy() {
        addressBarListener.onDestroy()
        bottomBannerLayout.onDestroy()
        bottomAdViewModel.bottomAdViewModelCallback = null
        // clear disposes the current subscriptions, and the container remains usable afterwards.
        disposables.clear()
    }

    // Returns the speed dial's bar while the speed dial shows, otherwise the top bar; suggestions
    // and the VPN icon act on whichever one this returns.
    fun getCurrentAddressBar(): BaseAddressBar = if (isSpeedDialShown) speedDial.addressBar else addressBar

    override fun vpnIcon(): View = getCurrentAddressBar().findViewById(R.id.vpn_icon)

    override fun getNavController(): NavController = activity.navController

    fun updateTitle() {
        // Passes null when there is no current tab.
        addressBar.updateWithTabInformation(tabsManager.currentTab?.title())
    }

    /**
     * Shows the tab as the current one: its page, or the speed dial for a speed-dial tab.
     */
    fun updateForTab(tab: AlohaTab) {
        // A frozen tab that is not a speed dial is not attached here; its url goes to
        // showInCurrentTab and the rest of this method is skipped.
        if (tab.internal is FrozenTab && !tab.isSpeedDial) {
            browserUiCallback.showInCurrentTab(tab.url())
            return
        }
        tab.attachListener(foregroundTabListener)
        if (tab.isSpeedDial) {
            setSpeedDialVisibility(isVisible = true, animated = false)
        } else {
            // A tab without a web view adds nothing to the frame, but the page container is still
            // made visible.
            tab.webView()?.let { browserFrame.addView(it) }
            webPageContainer.visible()
            setSpeedDialVisibility(isVisible = false, animated = false)
        }
        if (tab.isInHttpWarningState) {
            // The site address is the text after HttpsRouter.httpErrorUrlBody, URL-decoded as
            // UTF-8. If that marker is absent, substringAfter returns the whole url.
            val url = URLDecoder.decode(tab.url().substringAfter(HttpsRouter.httpErrorUrlBody), "UTF-8")
            // Falls back to the full url as the label when no host can be taken from it.
            httpWarningView.showWarningForWebsite(url, urlHelpers.host(url) ?: url)
        } else {
            httpWarningView.hide()
        }
        updateTitle()
        bottomNavigation.updateNavigationButton()
        // Share and add-to-bookmarks are enabled or disabled together by the tab's isShareable
        // flag.
        setSharingAndBookmarksButtonEnabled(tab.isShareable)
        bottomAdViewModel.onTabChanged(tab.isLoaded(), tab.url())
    }

    fun onStartLoading(url: String?, isNetworkAvailableBefore: Boolean) {
        updateTitle()
        // With network available, the bar starts loading at 0.1, a tenth of the full 1f set on
        // load. Without it, the address bar is put straight into its stopped state.
        if (isNetworkAvailableBefore) {
            addressBar.onStartLoading()
            toolbarProgressBar.setProgress(0.1f)
        } else {
            addressBar.onStopLoading()
        }
    }

    fun onPageLoadStarted() {
        tabsManager.currentTab?.let { bottomAdViewModel.onUrlChanged(it.url()) }
    }

    fun onPageLoaded() {
        addressBar.onStopLoading()
        toolbarProgressBar.setProgress(1f)
        bottomAdViewModel.onPageLoaded()
    }

    fun onPageError() {
        addressBar.onStopLoading()
        bottomAdViewModel.onPageError()
    }

    fun onProgressChanged(progress: Int) {
        // Progress arrives as a percent and the bar takes a fraction: 45 becomes 0.45f.
        toolbarProgressBar.setProgress(progress / 100f)
        // The ad model gets the raw percent, 45.0, and only when there is a current tab.
        tabsManager.currentTab?.let { bottomAdViewModel.onProgressChanged(progress.toDouble(), it.url()) }
    }

    fun showMainBars() {
        // A translation of 0 puts each bar back at its layout position.
        translateAddressBar(0f)
        translateContentY(0f)
        bottomNavigation.show()
    }

    fun setSharingAndBookmarksButtonEnabled(isEnabled: Boolean) {
        bottomNavigation.toggleShareEnabled(isEnabled)
        bottomNavigation.toggleAddToBookmarkEnabled(isEnabled)
    }

    // The speed dial and the top address bar swap visibility. Showing the speed dial also hides
    // the banner, but hiding it does not bring the banner back.
    fun setSpeedDialVisibility(isVisible: Boolean, animated: Boolean = true) {
        speedDial.toggleVisible(isVisible)
        addressBar.toggleVisible(!isVisible)
        if (isVisible) bottomBannerLayout.hide()
    }

    fun showSpeedDialEnterAddress(showKeyboard: Boolean = true) {
        setSpeedDialVisibility(true)
        // With the keyboard requested, the speed dial scrolls to favorites and expands; otherwise
        // it scrolls to its start.
        if (showKeyboard) speedDial.scrollToFavoritesAndExpand() else speedDial.scrollToStart()
    }

    fun onTabsClicked() {
        (activity as NavigationActivity).showTabs()
    }

    fun openModalWindowForTile(url: String) {
        modalWindow.presentView(url, true, null, true, null)
    }

    override fun onHttpSiteInfoClicked() = browserUiCallback.onHttpSiteInfoClicked()

    /**
     * The page behind the HTTP warning loads as it is, without the HTTPS upgrade; a trusted site
     * is never upgraded again.
     */
    override fun onProceedButtonClicked(urlToProceed: String, shouldAddToTrustedWebsites: Boolean) {
        if (shouldAddToTrustedWebsites) httpsRouter.addToTrustedWebsites(urlToProceed)
        httpWarningView.hide()
        // With no current tab, nothing loads, though the warning is already hidden.
        tabsManager.currentTab?.load(urlToProceed)
    }

    // A click opens the suggestion's url in whichever address bar is current.
    override fun onSuggestionClicked(model: SuggestionModel) = getCurrentAddressBar().processItemClick(model.url)

    // The arrow puts the url into the current bar as text, leaves the search callback on and marks
    // the text as coming from a suggestion.
    override fun onSuggestionArrowClicked(model: SuggestionModel) =
        getCurrentAddressBar().setText(model.url, skipSearchCallback = false, isFromSuggestion = true)

    override fun showBottomBannerLayout() = bottomBannerLayout.visible()

    override fun hideBottomBannerLayout() = bottomBannerLayout.hide()

    override fun startShowAdTranslationAnimation() {
        // Slides the banner back to its resting offset 0.
        bottomBannerLayout.animate().translationY(0f).start()
    }

    override fun resetBottomAdTranslation() {
        // Jumps to 0 without animation.
        bottomBannerLayout.translationY = 0f
    }

    override fun startHideAdTranslationAnimation() {
        // Slides the banner down by its own ad height, for example to 50 for a 50-pixel ad.
        bottomBannerLayout.animate().translationY(bottomBannerLayout.getAdHeight().toFloat()).start()
    }

    // Stops the running banner animation, leaving the banner where it stopped.
    override fun cancelShowAdTranslationAnimation() = bottomBannerLayout.animate().cancel()

    override fun getBottomAdTranslationY(): Float = bottomBannerLayout.translationY

    override fun requestNewAd() = bottomBannerLayout.requestNewAd()

    override fun getAddressBarTranslationY(): Float = addressBar.translationY

    // Measured against the address bar height. With a height of 56 pixels, a container translation
    // of 56 reads as 0, and after translateContentY(0f) it reads as -56.
    override fun getContentTranslationY(): Float = webPageContainer.translationY - activity.resources.getDimension(R.dimen.address_bar_height)

    override fun getBottomBarTranslationY(): Float = bottomNavigation.translationY

    override fun onScrollChanged(dy: Int): Boolean =
        tabsManager.currentTab?.webView()?.canScrollVertically(if (dy > 0) -1 else 1) ?: false

    override fun translateAddressBar(y: Float) {
        addressBar.translationY = y
    }

    override fun translateContentY(y: Float) {
        // Sets the raw translation, unlike getContentTranslationY, which subtracts the address bar
        // height.
        webPageContainer.translationY = y
    }

    override fun translateBottomBar(y: Float) {
        bottomNavigation.translationY = y
    }

    /**
     * The bars follow the page's scroll: the web view's own scrolling is never locked here.
     */
    override fun isScrollEnabled(): Boolean = false

    /**
     * A gesture that ends lower than it began brings the bars back in full.
     */
    override fun onGestureEnd(moveDownY: Int, moveUpY: Int) {
        // For example, 120 up against 40 down restores the bars; equal or smaller upward movement
        // leaves them as the scroll left them.
        if (moveUpY > moveDownY) showMainBars()
    }
}
