/*
 * Builds the speed-dial screen in code as a CoordinatorLayout: a collapsing app bar holds the
 * header, favorites, default-browser prompt and news header, the inflated news pager and tabs sit
 * below it, and the suggestions list, search-engine overlay, address bar, circle button and done
 * button are layered on top. Scrolling is driven through the app bar offset: scrollToStart targets
 * 0, scrollToFavorites targets -headerHeight, scrollHeaderOutAnimated targets minus the full
 * measured height, and onOffsetChanged records the latest offset and collapsed state. Rx
 * subscriptions and delayed coroutines react to feed country, category, history, default-browser
 * and screenshot-dirty changes, and the Rx subscriptions are cleared on detach.
 * setupWithFavoritesView must be called after construction, because favoritesView is lateinit and
 * the floating buttons are only added there.
 */
package com.caltarex.speeddial

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.caltarex.browser.addressbar.SpeedDialAddressBar
import com.caltarex.browser.addressbar.SpeedDialScrollLocker
import com.caltarex.browser.addressbar.searchengine.SearchEnginesGridStateListener
import com.caltarex.common.extensions.addTo
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.common.utils.imagePool
import com.caltarex.common.utils.shouldMakeWebPageScreenshots
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.FavoritesEditStateListener
import com.caltarex.di.StringProvider
import com.caltarex.extensions.color
import com.caltarex.extensions.density
import com.caltarex.extensions.dimen
import com.caltarex.extensions.getDrawableFromView
import com.caltarex.extensions.gone
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.isVisible
import com.caltarex.extensions.toggleVisible
import com.caltarex.extensions.toggleVisibleWithAnimation
import com.caltarex.extensions.visible
import com.caltarex.loggers.log
import com.caltarex.news.NewsLoadListener
import com.caltarex.news.NewsOnClickListener
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.list.NewsRecyclerViewDependencies
import com.caltarex.news.viewmodel.NewsCategoriesViewModel
import com.caltarex.news.viewpager.EmptyViewPagerAdapter
import com.caltarex.news.viewpager.NewsViewPager
import com.caltarex.news.viewpager.NewsViewPagerAdapter
import com.caltarex.news.viewpager.ViewPagerAdapter
import com.caltarex.news.viewpager.ViewPagerSeparator
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import com.caltarex.newssettings.ui.fragment.AbstractNewsSettingsFragment
import com.caltarex.speeddial.coordinator.AddressBarBehavior
import com.caltarex.speeddial.coordinator.HeaderViewBehavior
import com.caltarex.speeddial.di.SpeedDialViewModelFactory
import com.caltarex.speeddial.favorites.FavoriteAddButton
import com.caltarex.speeddial.favorites.FavoritesView
import com.caltarex.speeddial.favorites.FavoritesViewOutput
import com.caltarex.speeddial.headerview.HeaderView
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager
import com.caltarex.speeddial.utils.getBehavior
import com.caltarex.speeddial.utils.getCurrentOffset
import com.caltarex.speeddial.utils.scrollAnimated
import com.caltarex.speeddial.utils.setBehavior
import com.caltarex.speeddial.view.SpeedDialCircleView
import com.caltarex.speeddial.viewmodel.DefaultBrowserViewModel
import com.caltarex.speeddial.viewmodel.SpeedDialViewModel
import com.caltarex.suggestions.view.SuggestionsListView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.NewsScrollingViewBehavior
import com.google.android.material.appbar.NewsTabLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.Subject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/**
 * Has no XML constructor, so it can only be built in code. The context must be an
 * AppCompatActivity for the view model lookup, and it must also be a FavoritesEditStateListener
 * for onSuggestionsVisibilityChanged. The view registers itself as the listener for its own app
 * bar, pager, tabs, address bar and incognito settings.
 */
@SuppressLint("ViewConstructor")
class SpeedDialView(context: Context,
                    private val headerView: HeaderView,
                    val addressBar: SpeedDialAddressBar,
                    private val addressBarShadowView: View,
                    private val newsCategoriesViewModel: NewsCategoriesViewModel,
                    private val newsPageViewModelFactory: NewsPageViewModelFactory,
                    speedDialViewModelFactory: SpeedDialViewModelFactory,
                    var incognitoSettings: IncognitoSettings,
                    var speedDialSettings: SpeedDialSettings,
                    var eventsLogger: SpeedDialEventsLogger,
                    val speedDialScreenshotManager: SpeedDialScreenshotManager,
                    val onHistoryRemovedSubject: Subject<Unit>,
                    private val feedCountryChangedSubjectProvider: FeedCountryChangedSubjectProvider,
                    val themeChangeSubject: Subject<Boolean>,
                    val networkChangeSubject: Subject<Boolean>,
                    private val stringProvider: StringProvider,
                    private val buildConfigInfoProvider: BuildConfigInfoProvider,
                    private val billingAvailabilityChecker: BillingAvailabilityChecker,
                    private val newsOnClickListener: NewsOnClickListener,
                    private val removeAdsClickListener: () -> Unit,
                    private val newsSettingsClickListener: () -> Unit,
                    val defaultBrowserViewModel: DefaultBrowserViewModel,
                    private val speedDialScrollListener: () -> Unit,
                    incognitoModeSettings: IncognitoModeSettings) : CoordinatorLayout(context), SpeedDialScrollLocker,
        NewsLoadListener, View.OnClickListener, FavoritesViewOutput, IncognitoModeListener,
        AppBarLayout.OnOffsetChangedListener, ViewPager.OnPageChangeListener,
        NewsTabLayout.OnTabClickedByUserListener, NewsTabLayout.OnTabSelectedListener,
        SearchEnginesGridStateListener, CoroutineScope {

    // Every bare launch in this class runs in this context. The calls that write launch(UI) pass
    // the same context explicitly.
    override val coroutineContext: CoroutineContext
        get() = UI

    // Collects the subscriptions from subscribeToObservables and subscribeScreenshotUpdates.
    // onDetachedFromWindow clears them all.
    private val disposables = CompositeDisposable()
    // This is the app bar offset, as a negative value, at which favorites sit at the top.
    // scrollToFavorites scrolls to it, and restoreScrollPosition compares lastVerticalOffset
    // against it.
    private val headerHeight: Int = context.dimen(R.dimen.speed_dial_header_height)
    // True only when the last reported offset equals minus the full app bar height, meaning the
    // header has scrolled completely out. onOffsetChanged writes it.
    private var isHeaderCollapsed = false
    // Mirrors this view's visibility. It is seeded in init and rewritten by every setVisibility
    // call.
    var isDisplayed = true
    var isWebPageState: Boolean = false
        set(value) {
            // The scroll is tied to a real change, so assigning the same state again does not
            // restart the scroll animation. The margin, header and padding updates still run on
            // every assignment.
            val changed: Boolean = field != value
            field = value
            (addressBar as View).toggleVisible(!value)
            if (changed) {
                if (!value) scrollToStart() else scrollToFavorites()
            }
            favoriteAddButton.updateLayoutParams<LayoutParams> {
                // Example: leaving the web page state (value false) gives margins of 16, 0, 16 and
                // 64 dp. The 64 dp bottom margin keeps the done button clear, the same value
                // favoriteAddButton starts with. In the web page state the bottom margin drops to
                // 16 dp.
                setMargins(density(16), 0, density(16), density(if (!value) 64 else 16))
            }
            updateHeaderVisibility()
            // In the web page state the news pager gets no bottom padding; otherwise it gets 44
            // dp.
            updateNewsPadding(value)
        }
    // Ends the polling loop in observeBehaviorListeners once the pager's behavior has its
    // listeners.
    private var listenersAttached = false
    private lateinit var speedDialViewsContainer: LinearLayout
    lateinit var appBarLayout: AppBarLayout
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    // Looked up by id on every access. The view exists only after initViews inflates
    // news_view_pager into this layout, so this getter must not be read before that.
    private val newsViewPager: NewsViewPager get() = findViewById(R.id.newsViewPager)
    private val newsTabLayout: NewsTabLayout get() = findViewById(R.id.tabLayout)
    private lateinit var newsHeaderTitle: TextView
    private lateinit var newsSettingsImageView: ImageView
    private lateinit var newsHeaderContainer: LinearLayout
    private lateinit var setDefaultBrowserLayout: ConstraintLayout
    lateinit var suggestionsView: SuggestionsListView
        private set
    lateinit var favoritesView: FavoritesView
    private lateinit var searchEnginesTouchInterceptor: View
    // Zero until the first onOffsetChanged callback arrives.
    private var lastVerticalOffset = 0
    private val separator: ViewPagerSeparator get() = findViewById(R.id.separator)
    // The circle is created on first access and sends both plain clicks and circle clicks to this
    // view. Any access creates it, including hide() from actionDownListener, but only
    // addFloatingViews adds it to the layout.
    private val speedDialCircleViewLazy = lazy {
        SpeedDialCircleView(context).also {
            it.setOnClickListener(this)
            it.onCircleClickListener = this
            it.layoutParams = CoordinatorLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = context.density(56)
            }
        }
    }
    private val speedDialCircleView by speedDialCircleViewLazy
    // Set while the done button is fading out, so clicks during the fade are ignored.
    private var isDoneActionPending = false
    // Starts gone at the bottom end with the same 64 dp bottom margin that the isWebPageState
    // setter uses for the speed-dial state.
    private val favoriteAddButton = FavoriteAddButton(context).also {
        it.layoutParams = CoordinatorLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            leftMargin = it.density(16)
            rightMargin = it.density(16)
            bottomMargin = it.density(64)
        }
        it.gone()
    }

    // App bar dragging is refused while the search-engine grid is shown or while requestScrollLock
    // has set isScrollLocked. requestScrollLock attaches this callback, and only once the app bar
    // is laid out. isCallbackAttached keeps it from being set more than once.
    private val dragCallback = object: AppBarLayout.Behavior.DragCallback() {

        var isScrollLocked = false
        var isCallbackAttached = false

        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return if (addressBar.isSearchEnginesGridShown()) {
                false
            } else {
                !isScrollLocked
            }
        }

    }

    // Passed to both HeaderViewBehavior and the news pager's behavior. When the finger lifts, the
    // header snaps back to favorites if the address bar asks for a stable state.
    private val actionUpListener: () -> Unit = {
        if (addressBar.shouldScrollToStableState()) {
            scrollToFavorites()
        }
    }

    // Touching the header or the news list hides the circle button.
    private val actionDownListener: () -> Unit = { speedDialCircleView.hide() }

    // The view model is scoped to the hosting activity. The cast throws if the context is any
    // other kind of Context.
    private val viewModel = ViewModelProviders.of(context as AppCompatActivity, speedDialViewModelFactory).get(SpeedDialViewModel::class.java)

    // initViews must run first, because the behavior setup, the listener registration and the
    // subscriptions all reach views it creates or inflates. The final updateHeaderVisibility
    // applies the initial state, which is not web page state, to the current orientation.
    init {
        isDisplayed = isVisible()
        clipChildren = false
        clipToPadding = false
        setBackgroundColor(Color.WHITE)
        initViews()
        addressBar.scrollLocker = this
        favoriteAddButton.setOnClickListener(this)
        setupHeaderBehavior()
        observeBehaviorListeners()
        incognitoModeSettings.addIncognitoModeListener(this, this)
        registerListeners()
        subscribeToObservables()
        updateHeaderVisibility()

        // Screenshot refreshes driven by the dirty subject are subscribed only for version types
        // where shouldMakeWebPageScreenshots holds.
        if (buildConfigInfoProvider.versionType.shouldMakeWebPageScreenshots()) {
            subscribeScreenshotUpdates()
        }
    }

    // A visible header maps to setExpanded(false) on HeaderViewBehavior, and a hidden header maps
    // to setExpanded(true).
    private fun setHeaderVisibility(isVisible: Boolean) {
        if (isVisible) {
            newsViewPager.getCurrentNewsPage()?.let {
                // When the current news page already reports being at the top, it is pinned
                // exactly to item 0 before the behavior changes.
                if (it.isScrolledToTheTop()) {
                    newsViewPager.getCurrentNewsPage()?.scrollToPosition(0)
                }
            }
            (appBarLayout.getBehavior() as HeaderViewBehavior).setExpanded(false)
        } else {
            (appBarLayout.getBehavior() as HeaderViewBehavior).setExpanded(true)
        }
    }

    // Clears any pending fade so the next click is accepted again, then shows the button and fades
    // it in to full alpha.
    override fun setActionDoneButtonVisible() {
        isDoneActionPending = false
        favoriteAddButton.visible()
        ViewCompat.animate(favoriteAddButton).alpha(1f)
    }

    override fun clickOnActionDoneButton() {
        // An alpha of 0 means the button is hidden, and a pending fade-out ignores further clicks,
        // so onActionDoneButtonClick runs once.
        if (favoriteAddButton.alpha <= 0 || isDoneActionPending) return
        isDoneActionPending = true
        // Finishing a favorites edit changes the speed-dial appearance, so the cached screenshot
        // is marked dirty.
        speedDialScreenshotManager.isDirty = true
        ViewCompat.animate(favoriteAddButton)
                .alpha(0f)
                .withEndAction {
                    // Only after the fade-out completes is the flag reset, favoritesView told the
                    // edit is done, and the button removed from layout.
                    isDoneActionPending = false
                    favoritesView.onActionDoneButtonClick()
                    favoriteAddButton.gone()
                }
    }

    /**
     * Subscribes to feed country, history, news category and default browser updates.
     */
    private fun subscribeToObservables() {
        disposables.addAll(
                feedCountryChangedSubjectProvider.provideFeedCountryChangedRelay().subscribe {
                    // On a feed country change, the screenshot is marked dirty, the pager is
                    // refreshed and the configuration-change path runs again. Then, 200 ms later,
                    // the header scrolls out so the new feed is in view.
                    speedDialScreenshotManager.isDirty = true
                    newsViewPager.onFeedCountryChanged()
                    onParentConfigurationChanged()

                    launch(UI) {
                        delay(200)
                        scrollHeaderOutAnimated()
                    }
                },
                onHistoryRemovedSubject.subscribe {
                    // Removed history changes the frequently visited favorites, so they are
                    // reloaded.
                    favoritesView.loadFrequentlyVisited()
                },
                newsCategoriesViewModel.getNewsCategoriesObservable().subscribe {
                    // This source and the settings fragment's observable both pass only their
                    // enabled categories to updateNewsCategories.
                    updateNewsCategories(it.filter { it.isEnabled })
                },
                defaultBrowserViewModel.getSetAsDefaultBrowserLayoutVisibilityObservable().subscribe {
                    setDefaultBrowserLayout.toggleVisible(it)
                },
                AbstractNewsSettingsFragment.getNewsCategoriesObservable().subscribe {
                    updateNewsCategories(it.filter { it.isEnabled })
                }
        )
    }

    // A non-empty list always installs a new ViewPagerAdapter, even if the categories are
    // unchanged. The old ViewPagerAdapter's pages are destroyed first. Example: enabled categories
    // [A, B] produce a two-page pager with tabs and the news header visible. An empty list hides
    // both and falls back to the empty adapter.
    fun updateNewsCategories(categories: List<NewsCategory>) {
        if (categories.isNotEmpty()) {
            newsTabLayout.visible()
            newsHeaderContainer.visible()
            val adapter = newsViewPager.adapter

            if (adapter != null) {
                if (adapter is ViewPagerAdapter) {
                    val vPagerAdapter: ViewPagerAdapter? = adapter as? ViewPagerAdapter
                    vPagerAdapter?.destroyAllPages()
                }
            }

            newsViewPager.adapter = ViewPagerAdapter(context, categories, newsPageViewModelFactory,
                    NewsRecyclerViewDependencies(incognitoSettings, stringProvider, billingAvailabilityChecker,
                    newsOnClickListener, { viewModel.onCarouselSwipe() }, removeAdsClickListener, this, themeChangeSubject, networkChangeSubject))

        } else {
            newsTabLayout.gone()
            newsHeaderContainer.gone()
            val adapter = newsViewPager.adapter
            // The empty adapter is installed only when it is not already there, so repeated empty
            // lists keep the existing one.
            if (adapter !is EmptyViewPagerAdapter) {
                newsViewPager.adapter = EmptyViewPagerAdapter(context, newsPageViewModelFactory,
                        NewsRecyclerViewDependencies(incognitoSettings, stringProvider, billingAvailabilityChecker, newsOnClickListener,
                                { viewModel.onCarouselSwipe() }, removeAdsClickListener, this, themeChangeSubject, networkChangeSubject))
            }
        }

        // 400 ms after the adapter swap, any nested header scroll is ended against the new current
        // page.
        launch(UI) {
            delay(400)
            stopHeaderScroll()
        }
    }

    // Called from the isWebPageState setter with that state. true gives 0 bottom padding and false
    // gives 44 dp; the other sides are kept.
    fun updateNewsPadding(isCollapsed: Boolean) {
        newsViewPager.let {
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, if (isCollapsed) 0 else density(44))
        }
    }

    // Ends the header behavior's nested scroll, with the current news page as the target and the
    // touch input type 0. Nothing happens when no page exists yet.
    fun stopHeaderScroll() {
        newsViewPager.getCurrentNewsPage()?.let { recyclerView ->
            val headerViewBehavior = appBarLayout.getBehavior() as HeaderViewBehavior
            headerViewBehavior.onStopNestedScroll(this@SpeedDialView, appBarLayout, recyclerView, 0)
        }
    }

    // Three cases are handled. A fully collapsed header is scrolled out again after 100 ms over
    // 400 ms. A header resting exactly at the favorites offset returns to the start in portrait
    // when the address bar is not expanded. Separately, 150 ms later, a page whose first visible
    // item is 0 or 1 is snapped to item 0.
    fun restoreScrollPosition() {
        if (isHeaderCollapsed) {
            launch(UI) {
                delay(100)
                scrollHeaderOutAnimated(duration = 400)
            }
        } else if (lastVerticalOffset == -headerHeight) {
            if (context.isPortrait && !addressBar.isStateExpanded()) {
                launch(UI) {
                    delay(100)
                    scrollToStart(100)
                }
            }
        }
        launch(UI) {
            delay(150)
            val dependency = newsViewPager.getCurrentNewsPage()?.layoutManager as? LinearLayoutManager
            // Defaulting to 2 skips the snap when there is no current page or it does not use a
            // LinearLayoutManager.
            val visibleItemPosition = dependency?.findFirstVisibleItemPosition() ?: 2
            if (visibleItemPosition < 2) {
                newsViewPager.getCurrentNewsPage()?.scrollToPosition(0)
            }
        }
    }

    // The header is shown only on the speed dial itself, not the web page state, and only in
    // portrait.
    fun updateHeaderVisibility() {
        setHeaderVisibility(!isWebPageState && isPortrait())
    }

    // Returns true when the back press was used to collapse the address bar, and false so the
    // caller handles it otherwise.
    fun handleBackPress(): Boolean {
        if (addressBar.isStateExpanded()) {
            addressBar.collapse()
            return true
        }
        return false
    }

    fun hideSearchEngines() {
        addressBar.hideSearchEngines()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        this.lastVerticalOffset = verticalOffset
        // Uses the real app bar height. restoreScrollPosition separately compares the stored
        // offset with headerHeight.
        this.isHeaderCollapsed = verticalOffset == -appBarLayout.height
        if (newsViewPager.adapter is EmptyViewPagerAdapter) {
            separator.alpha = 0f
        } else {
            val fromTransparent = appBarLayout.height.toFloat()
            val toTransparent = context.density(64).toFloat()
            // The separator fades in over the last 64 dp of collapse. Example: with an app bar of
            // 500 px and 64 dp equal to 192 px, offset -308 gives 308/192 + 1 - 500/192 = 0, and
            // offset -500 gives exactly 1. Smaller scrolls give negative values.
            val alpha = -verticalOffset.toFloat() / toTransparent + 1 - fromTransparent / toTransparent
            separator.alpha = alpha
        }

    }

    // Locks dragging, then scrolls to favorites. After 400 ms it expands the header behavior, and
    // after another 500 ms it unlocks, so the user cannot drag the app bar during the sequence.
    // Returns the launched Job.
    fun scrollToFavoritesAndExpand() = launch(UI) {
        requestScrollLock()
        scrollToFavorites()
        delay(400)
        (appBarLayout.getBehavior() as HeaderViewBehavior).setExpanded(true)
        delay(500)
        requestScrollUnlock()
    }

    fun isSearchEnginesGridShown() = addressBar.isSearchEnginesGridShown()

    // Checks the cache for the current incognito mode only.
    fun hasScreenshot() = speedDialScreenshotManager.getScreenShot(incognitoSettings.isIncognito()) != null

    fun onAddressBarFocusChanged(hasFocus: Boolean) {
        // Address bar focus only moves the header on the speed dial, not in the web page state.
        if (!isWebPageState) {
            if (hasFocus) {
                scrollToFavoritesAndExpand()
            } else {
                collapseHeader()
            }
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In landscape, attaching to a window starts at the favorites position.
        if (!isPortrait()) {
            scrollToFavorites()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        log("setVisibility ${visibility == View.VISIBLE}", "TestSpeedDial")
        (parent as? View)?.setVisibility(visibility)
        isDisplayed = visibility == View.VISIBLE
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only this view itself becoming visible refreshes the pager, resets the search engine and
        // logs the display. Every other change, including this view being hidden or an ancestor
        // changing, just hides the search engines.
        if (visibility == View.VISIBLE && this == changedView) {
            newsViewPager.refreshIfNeeded()
            addressBar.resetSearchEngine()
            eventsLogger.sendSpeedDialDisplayedEvent()
            // Posted so the address bar relayout runs after the current layout pass.
            addressBar.post { addressBar.forceUpdateLayout() }
        } else {
            addressBar.hideSearchEngines()
        }
    }

    fun onActivityResumed() {
        newsViewPager.refreshIfNeeded()
    }

    fun captureScreenshot(force: Boolean) {
        log("makeScreenshot", "SpeedDialView")
        // force makes this false, so the save below always happens. Example: force=false with a
        // cached screenshot saves only if the manager reports one is needed for this mode and
        // orientation.
        val hasScreenshot = !force && hasScreenshot()
        if (speedDialScreenshotManager.shouldUpdateSpeedDialScreenshot(incognitoSettings.isIncognito(), isPortrait()) || !hasScreenshot) {
            saveScreenshotToCache(false)
        }
    }

    override fun onClick(view: View?) {
        // Dispatches by view type. Clicks from any other view are ignored.
        when (view) {
            is FavoriteAddButton -> {
                clickOnActionDoneButton()
            }
            is SpeedDialCircleView -> {
                onSpeedDialCircleClicked()
            }
        }
    }

    // Builds the app bar, collapsing toolbar and header container, then adds the children in
    // drawing order: app bar, inflated news pager, search-engine overlay, suggestions (48 dp below
    // the top), shadow, and address bar on top. It must run once, before the getters for the
    // pager, tabs and separator are used.
    fun initViews() {
        speedDialViewsContainer = LinearLayout(context).also {
            it.layoutParams = CollapsingToolbarLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.orientation = LinearLayout.VERTICAL
        }

        collapsingToolbarLayout = CollapsingToolbarLayout(context).also {
            it.layoutParams = AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).also {
                // With SCROLL together with EXIT_UNTIL_COLLAPSED, the whole collapsing toolbar
                // scrolls away with the news list.
                it.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            }
            it.isTitleEnabled = false
        }

        appBarLayout = AppBarLayout(context).also {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.setBackgroundColor(it.context.color(R.color.newsPublicBackground))
        }

        newsHeaderTitle = TextView(context).also {
            with(it) {
                textSize = 16f
                setTextColor(Color.parseColor("#c1c1c1"))
                text = context.getString(R.string.news_section_title)
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
        }

        newsSettingsImageView = ImageView(context).also {
            val padding = it.context.density(12)
            it.setPadding(padding, padding, padding, padding)
            it.background = ContextCompat.getDrawable(it.context, R.drawable.small_circle_ripple)
            it.setImageResource(R.drawable.ic_news_settings)
            it.isClickable = true
            it.setOnClickListener {
                viewModel.onCategoriesSettingsButtonClicked()
                newsSettingsClickListener()
            }
        }

        newsHeaderContainer = LinearLayout(context).also {
            it.orientation = LinearLayout.HORIZONTAL

            it.setPadding(
                    it.context.density(16),
                    it.context.density(16),
                    it.context.density(16),
                    it.context.density(16)
            )

            it.addView(newsHeaderTitle, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            it.addView(newsSettingsImageView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

            it.gravity = Gravity.CENTER_VERTICAL
        }

        // Inflated against the container for layout params but not attached.
        // setupWithFavoritesView adds it, and the subscription in subscribeToObservables toggles
        // its visibility.
        setDefaultBrowserLayout = (LayoutInflater.from(context).inflate(R.layout.set_default_browser_constraint_layout, speedDialViewsContainer, false) as ConstraintLayout).also { layout ->
            layout.findViewById<TextView>(R.id.set_default_browser_button).setOnClickListener {
                defaultBrowserViewModel.onSetDefaultClicked(layout.context as? AppCompatActivity)
            }
            layout.findViewById<ImageView>(R.id.close_button).setOnClickListener {
                defaultBrowserViewModel.onSetAsDefaultCloseClicked()
            }
        }

        suggestionsView = SuggestionsListView(context, null).also {
            it.gone()
        }
        searchEnginesTouchInterceptor = View(context).also {
            it.setBackgroundColor(Color.parseColor("#44000000"))
            // The overlay dims the content behind the grid and consumes every touch, closing the
            // search engines. onSearchEngineGridStateChanged shows and hides it.
            it.setOnTouchListener { _, _ ->
                hideSearchEngines()
                true
            }
            it.gone()
        }

        collapsingToolbarLayout.addView(speedDialViewsContainer)
        appBarLayout.addView(collapsingToolbarLayout)

        addView(appBarLayout)

        speedDialViewsContainer.addView(headerView)

        // Inflating with this as root attaches the pager, tabs and separator directly to this
        // layout. That is why their getters can find them by id, and why it has to happen before
        // setupWithViewPager.
        LayoutInflater.from(context).inflate(R.layout.news_view_pager, this);
        newsTabLayout.setupWithViewPager(newsViewPager)

        addView(searchEnginesTouchInterceptor, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(suggestionsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).also {
            it.topMargin = context.density(48)
        })

        addView(addressBarShadowView)

        addView(addressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
            // The address bar's own coordinator behavior positions it against the app bar, 16 dp
            // from each side.
            it.behavior = AddressBarBehavior(context)
            it.leftMargin = context.density(16)
            it.rightMargin = context.density(16)
        })
        addressBar.setSearchEnginesGridStateListener(this)
    }

    // Must be called once after construction: it assigns the lateinit favoritesView, which the
    // history subscription, the done button and configuration changes use. Favorites, the
    // default-browser prompt and the news header are stacked under the header in that order. Views
    // that already have a parent cannot be added again.
    fun setupWithFavoritesView(favoritesView: FavoritesView) {
        this.favoritesView = favoritesView
        speedDialViewsContainer.addView(favoritesView)
        speedDialViewsContainer.addView(setDefaultBrowserLayout)
        speedDialViewsContainer.addView(newsHeaderContainer)
        addFloatingViews()
    }

    // Added after the address bar, so the circle and done button draw above everything else.
    fun addFloatingViews() {
        addView(speedDialCircleViewLazy.value)
        addView(favoriteAddButton)
    }

    fun onSpeedDialCircleClicked() {
        eventsLogger.sendSpeedDialNewsCircleClickedEvent()
        toggleScrollToNews()
        speedDialCircleView.hide()
    }

    /**
     * Scrolls down to the news, or back to the start when the news are already shown or disabled.
     */
    fun toggleScrollToNews() {
        val currentOffset = appBarLayout.getCurrentOffset()
        // Here newsVisible is true when the header is not fully collapsed and the news country
        // code is not "none". Example: at an offset equal to minus the app bar height it is false,
        // so the screen scrolls back to start.
        val newsVisible = currentOffset != -appBarLayout.height && speedDialSettings.getNewsCountryCode() != "none"
        if (!newsVisible) {
            scrollToStart()
        } else {
            newsViewPager.getCurrentNewsPage()?.scrollToPosition(0)
            scrollHeaderOutAnimated()
        }
    }

    fun scrollToFavorites() {
        newsViewPager.getCurrentNewsPage()?.scrollToPosition(0)
        // Animates the app bar to -headerHeight over 400 ms. The address bar relayouts when the
        // animation ends.
        appBarLayout.scrollAnimated(-headerHeight, 400) {
            addressBar.forceUpdateLayout()
        }
    }

    fun scrollToStart(animationDuration: Long = 400) {
        newsViewPager.getCurrentNewsPage()?.scrollToPosition(0)
        // Same as scrollToFavorites, but targets offset 0 with a configurable duration;
        // restoreScrollPosition passes 100 ms.
        appBarLayout.scrollAnimated(0, animationDuration) {
            addressBar.forceUpdateLayout()
        }
    }

    fun scrollHeaderOutAnimated(duration: Long = 400) {
        // Measuring with unspecified specs gives the full content height. Scrolling to minus that
        // height collapses the header entirely.
        appBarLayout.measure(0, 0)
        appBarLayout.scrollAnimated(-appBarLayout.measuredHeight, duration) {
            addressBar.forceUpdateLayout()
        }
    }

    override fun onNewsListLoaded() {
        // The circle appears 500 ms after a news list finishes loading.
        postDelayed({ speedDialCircleView.show() }, 500)
    }

    fun saveScreenshotToCache(forceNotify: Boolean) {
        // Runs on imagePool. The screenshot is always cached for the current incognito mode, but
        // listeners are notified and the dirty flag cleared only in portrait or when forceNotify
        // is set.
        launch(imagePool) {
            this@SpeedDialView.getDrawableFromView()?.let {
                speedDialScreenshotManager.saveInCache(incognitoSettings.isIncognito(), it)
                if (isPortrait() || forceNotify) {
                    speedDialScreenshotManager.notifyScreenshotTaken(incognitoSettings.isIncognito(), isPortrait())
                    speedDialScreenshotManager.isDirty = false
                }
            }
        }
    }

    fun collapseHeader() {
        (appBarLayout.getBehavior() as HeaderViewBehavior).setExpanded(false)
        scrollToStart()
    }

    fun onParentConfigurationChanged() {
        // The search-engine overlay is dropped before the scroll position is restored and the
        // favorites grid is rebuilt for the new configuration.
        searchEnginesTouchInterceptor.gone()
        hideSearchEngines()

        restoreScrollPosition()

        favoritesView.recreateFavoritesGrid()

        updateHeaderVisibility()

        (newsViewPager.adapter as? NewsViewPagerAdapter)?.onConfigChanged()

        addressBar.onParentConfigurationChanged()

        // When no screenshot exists for this mode, a new one is taken 400 ms later, after the
        // relayout.
        if (!hasScreenshot()) {
            postDelayed({ saveScreenshotToCache(false) }, 400)
        }
    }

    fun onSuggestionsVisibilityChanged(isVisible: Boolean) {
        // Suggestions replace the news pager while shown. The circle is hidden when they appear
        // but is not shown again here when they go away.
        newsViewPager.toggleVisible(!isVisible)
        if (isVisible) {
            speedDialCircleView.gone()
        }

        if (isVisible) {
            (context as FavoritesEditStateListener).onFavoritesEditStateChange()
        }
    }

    fun setupHeaderBehavior() {
        // The header behavior receives the header height and the same up, down and move listeners
        // that observeBehaviorListeners later gives to the news pager.
        appBarLayout.setBehavior(HeaderViewBehavior(headerHeight, actionUpListener, actionDownListener, speedDialScrollListener))
        appBarLayout.addOnOffsetChangedListener(this)
    }

    // The news pager's behavior is only available after layout, so poll until the listeners are attached.
    fun observeBehaviorListeners() = launch(UI) {
        // The check runs immediately and then every 500 ms until the pager has been laid out once.
        while (!listenersAttached) {
            if (ViewCompat.isLaidOut(newsViewPager)) {
                ((newsViewPager.layoutParams as CoordinatorLayout.LayoutParams).behavior as NewsScrollingViewBehavior).let {
                    it.setActionUpListener(actionUpListener)
                    it.setActionDownListener(actionDownListener)
                    it.setActionMoveListener(speedDialScrollListener)
                }
                listenersAttached = true
            }
            delay(500)
        }
    }

    fun registerListeners() {
        // Each registration here has a matching removal in onDetachedFromWindow.
        newsViewPager.addOnPageChangeListener(this)
        newsTabLayout.addOnTabClickedByUserListener(this)
        newsTabLayout.addOnTabSelectedListener(this)
    }

    override fun onTabSelected(tab: NewsTabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: NewsTabLayout.Tab?) {
    }

    override fun onTabReselected(tab: NewsTabLayout.Tab?) {
        // Tapping the already selected tab scrolls its page back to the top.
        newsViewPager.getCurrentNewsPage()?.scrollToPosition(0)
    }

    override fun requestScrollLock() {
        // The callback can only be attached once the app bar is laid out. Before that, the lock
        // flag is still set but has no effect until a later call attaches it. A failed cast is
        // printed and otherwise ignored.
        if (!dragCallback.isCallbackAttached) {
            if (ViewCompat.isLaidOut(appBarLayout)) {
                try {
                    val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                    (params.behavior as AppBarLayout.Behavior).setDragCallback(dragCallback)
                    dragCallback.isCallbackAttached = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        dragCallback.isScrollLocked = true
    }

    override fun requestScrollUnlock() {
        // Only clears the flag; the callback stays attached and simply allows dragging again.
        dragCallback.isScrollLocked = false
    }

    override fun onUserClickedOnTab(tabPosition: Int) {
        viewModel.onUserClickedOnTab(tabPosition)

        // A tab tap by the user scrolls the header out after 300 ms, unless it is already fully
        // collapsed.
        if (!isHeaderCollapsed) {
            launch(UI) {
                delay(300)
                scrollHeaderOutAnimated()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Forwards each pager scroll state together with the current page index to the view model.
        viewModel.onViewPagerStateChanged(state, newsViewPager.currentItem)
    }

    override fun onPageSelected(position: Int) {
        // A page change ends any header nested scroll. While the header is still showing, every
        // page is reset to its start so the new page lines up with the header.
        stopHeaderScroll()
        if (!isHeaderCollapsed) {
            newsViewPager.scrollAllPagesToStart()
        }
    }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    fun subscribeScreenshotUpdates() {
        // Dirty signals pass only while the current news page is loaded. They are delayed by 1.5 s
        // and then force a new capture regardless of cache state.
        speedDialScreenshotManager.isDirtySubject.filter {
            newsViewPager.isCurrentPageLoaded()
        }.delay(1500, TimeUnit.MILLISECONDS).subscribe {
            captureScreenshot(true)
        }.addTo(disposables)
    }

    override fun onSearchEngineGridStateChanged(expanded: Boolean) {
        // The dimming overlay appears and disappears together with the search-engine grid.
        searchEnginesTouchInterceptor.toggleVisibleWithAnimation(expanded)
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        // The app bar, pager, tab text and separator all switch between private and public colors.
        appBarLayout.setBackgroundColor(context.color(if (isInIncognitoMode) R.color.newsPrivateBackground else R.color.newsPublicBackground))
        newsViewPager.setBackgroundColor(context.color(if (isInIncognitoMode) R.color.newsPrivateBackground else R.color.newsPublicBackground))

        newsTabLayout.setTabTextColors(context.color(if (isInIncognitoMode) R.color.normalTabColorPrivate else R.color.normalTabColorPublic), context.color(if (isInIncognitoMode) R.color.selectedTabColorPrivate else R.color.selectedTabColorPublic))

        val separatorColor = if (isInIncognitoMode) R.color.newsTabLayoutSeparatorPrivate else R.color.newsTabLayoutSeparatorPublic
        separator.setBackgroundColor(context.color(separatorColor))
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        addressBar.setSearchEnginesGridStateListener(null)
        appBarLayout.removeOnOffsetChangedListener(this)
        newsViewPager.removeOnPageChangeListener(this)
        newsTabLayout.removeOnClickedByUserListener(this)
        newsTabLayout.removeOnTabSelectedListener(this)
        // Only the Rx subscriptions are released here.
        disposables.clear()
    }

    override fun onDragModeChanged(isInDragMode: Boolean) {
        // The shadow fades in 16 ms in incognito and 200 ms otherwise. When leaving drag mode, its
        // start delay of 200 - duration makes it finish together with the 200 ms address bar fade:
        // in incognito, a 184 ms delay plus 16 ms ends at 200 ms.
        val duration: Long = if (incognitoSettings.isIncognito()) 16 else 200
        if (isInDragMode) {
            addressBar.animate().alpha(0f).setDuration(200).withEndAction {
                hideSearchEngines()
            }.start()
            addressBar.shadowView?.animate()?.alpha(0f)?.setStartDelay(0)?.setDuration(duration)?.start()
        } else {
            addressBar.animate().alpha(1f).setDuration(200).start()
            addressBar.shadowView?.animate()?.alpha(1f)?.setStartDelay(200 - duration)?.setDuration(duration)?.start()
        }
    }
}
