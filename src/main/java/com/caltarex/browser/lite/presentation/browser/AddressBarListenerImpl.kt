/*
 * Connects address-bar events to the lite browser UI. Entered text is normalized, then checked for
 * HTTPS and mutated in a UI coroutine before it loads in the current tab. Expand and collapse
 * events switch the display between bottom navigation, speed dial and suggestions. Clicks from
 * both ad sources go through the same URL-entry path with Google as the search engine.
 * Dependencies are injected during construction, and onDestroy releases the ad-click subscription.
 */
package com.caltarex.browser.lite.presentation.browser

import com.caltarex.ads.api.TaboolaClickHandler
import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.browser.addressbar.AddressBarListener
import com.caltarex.browser.addressbar.state.ContentState
import com.caltarex.browser.lite.Application
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.services.UrlMutator
import com.caltarex.browser.lite.utils.checkUiThread
import com.caltarex.common.extensions.addTo
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.test.TestHelper
import com.caltarex.extensions.isVisible
import com.caltarex.extensions.toggleVisible
import com.caltarex.privacysetttings.service.HttpsRouter
import com.caltarex.revcontent.data.RevContentNativeAd
import com.caltarex.suggestions.AutocompleteController
import com.caltarex.suggestions.search_engine.SearchEngine
import com.ioc.Ioc
import com.ioc.TargetDependency
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext

class AddressBarListenerImpl(val liteBrowserUi: LiteBrowserUi) : AddressBarListener, TaboolaClickHandler, CoroutineScope {
    @Inject
    lateinit var autocompleteController: AutocompleteController
    @Inject  lateinit var urlMutator: UrlMutator
    @Inject
    lateinit var tabsManager: TabsManager
    @Inject
    lateinit var taboolaRecommendationsProvider: TaboolaRecommendationsProvider
    @Inject  lateinit var httpsRouter: HttpsRouter
    @Inject
    lateinit var revContentOnClickListenerImpl: RevContentOnClickListenerImpl

    private val compositeDisposable = CompositeDisposable()

    init {
        // This must run first, because the next two lines read injected lateinit fields and would
        // throw before injection.
        Ioc.inject(this)
        taboolaRecommendationsProvider.taboolaClickHandler = this
        // The subscription is added to compositeDisposable so that onDestroy can release it.
        revContentOnClickListenerImpl.getRevContentAdClickedObservable().subscribe {
            onRevContentAdClicked(it)
        }
                .addTo(compositeDisposable)
    }

    private fun onRevContentAdClicked(clickedAd: RevContentNativeAd) {
        addressBarOnUrlEntered(
                url = clickedAd.clickUrl,
                searchEngine = SearchEngine.GOOGLE
        )
    }

    @TargetDependency
    fun browserUI() = liteBrowserUi

    /**
     * Because this getter returns UI, a launch without an explicit context also dispatches on the
     * UI context.
     */
    override val coroutineContext: CoroutineContext
        get() = UI

    override fun addressBarOnUrlEntered(url: String, searchEngine: SearchEngine) {
        // Test hook: shares the analytics id, then opens a default page
        if (url.contains("share.amplitude.id")) {
            TestHelper().shareAmplitudeId(liteBrowserUi.context)
            // The recursive call passes a URL without the marker, so it goes straight to normal
            // loading and does not recurse again.
            addressBarOnUrlEntered("https://google.com", searchEngine)
            return
        }

        // The thread check runs only after the test-hook branch, so the hook path is never
        // checked.
        checkUiThread("addressBarOnUrlEntered")
        liteBrowserUi.bottomNavigation.apply {
            collapse(withAnimation = true)
            updateNavigationButton()
        }
        // Normalization runs synchronously before the coroutine starts. The suspending steps then
        // run in order: HTTPS check, then mutation, then showing the page in the current tab.
        val normalizedUrl = urlMutator.normalizeToUrl(url, searchEngine)
        launch(UI) {
            httpsRouter.checkIfHttpsAvailable(normalizedUrl)
            val mutatedUrl = urlMutator.mutateUrl(normalizedUrl, searchEngine)
            withContext(UI) {
                liteBrowserUi.browserUiCallback.showInCurrentTab(mutatedUrl)
            }
        }
    }

    override fun onAddressBarStateChanged(newState: ContentState) {
        // When expanded, the speed dial is shown, and it scrolls to favorites only if the bar was
        // over a web page.
        if (newState.isExpanded) {
            liteBrowserUi.bottomNavigation.hide()

            if (!newState.isSpeedDialState) {
                liteBrowserUi.speedDial.scrollToFavorites()
            }
            requestSetSpeedDialVisibility(true)
        } else {
            requestSuggestionsClear()
            requestSuggestionsToggle(false)
            liteBrowserUi.bottomNavigation.show()

            // When collapsing over a web page, a visible speed dial is hidden. In the speed-dial
            // state it stays shown.
            if (!newState.isExpanded && !newState.isSpeedDialState && liteBrowserUi.speedDial.isVisible()) {
                requestSetSpeedDialVisibility(false)
            }
        }

        if (newState.isSpeedDialState) {
            liteBrowserUi.speedDial.onAddressBarFocusChanged(newState.isExpanded)
        }
        // The speed dial keeps the page-versus-dial flag for every state change, whether the bar
        // is expanded or collapsed.
        liteBrowserUi.speedDial.isWebPageState = !newState.isSpeedDialState
    }

    override fun onReloadClicked() {
        liteBrowserUi.bottomNavigation.apply { collapse(withAnimation = true) }

        // With no current tab, or a tab with a null or empty URL, only the navigation collapse
        // above takes effect.
        if (tabsManager.currentTab?.url.isNullOrEmpty()) return
        val currentTab = tabsManager.currentTab ?: throw NullPointerException()
        // When offline, the loading indicator in the address bar is stopped, yet a non-speed-dial
        // tab still reloads.
        if (!NetworkUtils.isConnected(Application.context)) liteBrowserUi.addressBar.onStopLoading()
        if (!currentTab.isSpeedDial) {
            // Progress starts at 0.1 rather than 0, so the bar is visibly non-empty while the
            // reload begins.
            liteBrowserUi.toolbarProgressBar.setProgress(0.1f)
            currentTab.let {
                it.reload()
            }
        }
    }

    override fun onStartSearchSuggestions(query: String, startTime: Long, searchEngine: SearchEngine, isSpeedDialState: Boolean) {
        // Only the query, start time and engine are passed on. isSpeedDialState is not used here.
        autocompleteController.start(query, startTime, searchEngine)
    }

    override fun onStopLoadingClicked() {
        liteBrowserUi.toolbarProgressBar.setProgress(0f)
        // With no current tab, only the progress reset takes effect.
        tabsManager.currentTab?.stop()
    }

    override fun openTaboolaAd(adUrl: String) {
        addressBarOnUrlEntered(adUrl, SearchEngine.GOOGLE)
    }

    override fun requestSetSpeedDialVisibility(isShow: Boolean) {
        liteBrowserUi.speedDial.toggleVisible(isShow)
    }

    override fun requestSuggestionsClear() = liteBrowserUi.suggestionsView.clearSuggestions()


    override fun requestSuggestionsToggle(isShow: Boolean) {
        // The speed dial is told about the change before the suggestions view itself is toggled.
        liteBrowserUi.speedDial.onSuggestionsVisibilityChanged(isShow)
        liteBrowserUi.suggestionsView.toggleVisible(isShow)
    }

    fun onDestroy() {
        // clear() disposes the current subscriptions but leaves the container reusable.
        compositeDisposable.clear()
    }

}
