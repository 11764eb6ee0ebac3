/*
 * Shows a news feed as a vertical list driven by a page view model. The view subscribes to the
 * model's view-state, view-loaded and item-changed streams and turns each emission into adapter
 * updates. Each row type's renderer is registered on the adapter under the ordinal of its model
 * type. The adapter reports reaching the bottom back here so the model can load the next page. Ad
 * models in the list are loaded through the view model by adapter position, and they are destroyed
 * when the list is replaced or the view leaves the window; subscriptions sit in one composite that
 * is cleared on detach and made again on attach.
 */
package com.caltarex.news.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.baseads.model.AdModel
import com.caltarex.common.SpeedDialModelType
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.extensions.color
import com.caltarex.news.NewsLoadListener
import com.caltarex.news.NewsOnClickListener
import com.caltarex.news.R
import com.caltarex.news.data.News
import com.caltarex.news.data.model.ProgressModel
import com.caltarex.news.data.model.SmallNewsItemModel
import com.caltarex.news.data.model.advertise.DoubleTaboolaNativeAdModel
import com.caltarex.news.data.model.advertise.MoPubNativeAdModel
import com.caltarex.news.data.model.advertise.TaboolaNativeAdModel
import com.caltarex.news.list.renderer.BigNewsViewRenderer
import com.caltarex.news.list.renderer.CarouselViewRenderer
import com.caltarex.news.list.renderer.PoweredByNewsProviderViewRenderer
import com.caltarex.news.list.renderer.ProgressRenderer
import com.caltarex.news.list.renderer.SmallNewsViewRenderer
import com.caltarex.news.list.renderer.ads.DoubleTaboolaNativeAdRenderer
import com.caltarex.news.list.renderer.ads.MoPubNativeAdRenderer
import com.caltarex.news.list.renderer.ads.TaboolaNativeAdRenderer
import com.caltarex.news.utils.isAd
import com.caltarex.news.viewmodel.NewsPageViewModel
import com.caltarex.news.viewmodel.NewsView
import com.caltarex.news.viewmodel.NewsViewState
import com.caltarex.rendererrecyclerview.ItemModel
import com.crashlytics.android.Crashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The lint rule about standard view constructors is silenced because this view needs the view
 * model and dependencies, so it has no constructor taking attributes and cannot be inflated from
 * layout XML.
 */
@SuppressLint("ViewConstructor")
class NewsRecyclerView(
    context: Context,
    private val newsPageViewModel: NewsPageViewModel,
    private val dependencies: NewsRecyclerViewDependencies
) : RecyclerView(context), NewsView, OnBottomReachedListener {

    /**
     * These getters read from the dependencies object on every access instead of caching, so each
     * use sees whatever that object returns at that moment.
     */
    private val billingAvailabilityChecker: BillingAvailabilityChecker
        get() = dependencies.billingAvailabilityChecker
    private val carouselSwipeListener: () -> Unit
        get() = dependencies.carouselSwipeListener
    private val incognitoSettings: IncognitoSettings
        get() = dependencies.incognitoSettings
    private val newsLoadListener: NewsLoadListener
        get() = dependencies.newsLoadListener
    private val newsOnClickListener: NewsOnClickListener
        get() = dependencies.newsOnClickListener
    private val onRemoveAdsClickListener: () -> Unit
        get() = dependencies.removeAdsClickListener

    /**
     * Row count used for placeholders, error rows and padding; showNews pads a shorter list up to
     * this count, so 2 news items get 3 empty rows.
     */
    private val placeholderCount = 5

    /**
     * Holds every stream subscription of this view; onAttachedToWindow treats a size of zero as
     * the sign that they must be made again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set to true when news, the error rows or the empty view are shown; showPlaceholders leaves
     * it unchanged.
     */
    internal var isNewsLoaded = false

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val recyclerAdapter = NewsRecyclerViewAdapter()

    /**
     * configureRecyclerView runs first so the adapter is attached with its renderers before any
     * state from the view model reaches it.
     */
    init {
        configureRecyclerView()
        subscribeToViewState()
        subscribeToChanges()
    }

    /**
     * Make model states consistent and update adapter.
     */
    private fun setSpeedDialItems(newItems: List<ItemModel>) {
        // Old ad models are destroyed before the list is replaced, so ads dropped from the list
        // release what they hold.
        val oldItems = recyclerAdapter.getAllItems()

        oldItems.forEach { item ->

            if (item is AdModel) {
                item.destroy()
            }
        }

        recyclerAdapter.setItems(newItems)
    }

    /**
     * Asks the view model to load each native ad of the three handled types that is not loaded
     * yet, passing its adapter index as the position. The type ordinal is checked first and the
     * safe cast second, so an item whose ordinal matches but whose class differs is skipped.
     */
    fun loadUnloadedAds() {
        recyclerAdapter.getAllItems().forEachIndexed { i, it ->
            when (it.type) {
                SpeedDialModelType.TABOOLA_NATIVE_AD.ordinal -> {
                    val ad = it as? TaboolaNativeAdModel
                    if (ad != null && !ad.isLoaded()) {
                        newsPageViewModel.loadAdToModel(ad, i)
                    }
                }
                SpeedDialModelType.DOUBLE_TABOOLA_NATIVE_AD.ordinal -> {
                    val ad = it as? DoubleTaboolaNativeAdModel
                    if (ad != null && !ad.isLoaded()) {
                        newsPageViewModel.loadAdToModel(ad, i)
                    }
                }
                SpeedDialModelType.MO_PUB_NATIVE_AD.ordinal -> {
                    val ad = it as? MoPubNativeAdModel
                    if (ad != null && !ad.isLoaded()) {
                        newsPageViewModel.loadAdToModel(ad, i)
                    }
                }
            }
        }
    }

    /**
     * Each renderer is keyed by the ordinal of its model type, the same value that loadUnloadedAds
     * compares with item.type; the ad renderers also get the remove-ads listener and the billing
     * checker.
     */
    fun registerRenderers() {
        recyclerAdapter.apply {
            registerRenderer(
                SmallNewsViewRenderer(
                    SpeedDialModelType.SMALL_NEWS_ITEM.ordinal,
                    context,
                    incognitoSettings,
                    newsOnClickListener
                )
            )
            registerRenderer(
                BigNewsViewRenderer(
                    SpeedDialModelType.BIG_NEWS_ITEM.ordinal,
                    context,
                    incognitoSettings,
                    newsOnClickListener
                )
            )
            registerRenderer(
                CarouselViewRenderer(
                    SpeedDialModelType.CAROUSEL_NEWS_ITEM.ordinal,
                    context,
                    incognitoSettings,
                    newsOnClickListener,
                    carouselSwipeListener
                )
            )
            registerRenderer(
                ProgressRenderer(
                    SpeedDialModelType.PROGRESS.ordinal,
                    context
                )
            )
            registerRenderer(
                TaboolaNativeAdRenderer(
                    SpeedDialModelType.TABOOLA_NATIVE_AD.ordinal,
                    context,
                    incognitoSettings,
                    onRemoveAdsClickListener,
                    billingAvailabilityChecker
                )
            )
            registerRenderer(
                PoweredByNewsProviderViewRenderer(
                    SpeedDialModelType.POWERED_BY_NEWS_PROVIDER.ordinal,
                    context,
                    incognitoSettings
                )
            )
            registerRenderer(
                DoubleTaboolaNativeAdRenderer(
                    SpeedDialModelType.DOUBLE_TABOOLA_NATIVE_AD.ordinal,
                    context,
                    incognitoSettings,
                    onRemoveAdsClickListener,
                    billingAvailabilityChecker
                )
            )
            registerRenderer(
                MoPubNativeAdRenderer(
                    SpeedDialModelType.MO_PUB_NATIVE_AD.ordinal,
                    context,
                    onRemoveAdsClickListener,
                    billingAvailabilityChecker
                )
            )
        }
    }

    /**
     * Renderers are registered before the adapter is assigned, and with no item animator,
     * single-row updates from setItemAt and updateViewAt redraw without change animations.
     */
    fun configureRecyclerView() {
        this.apply {
            clipChildren = false
            clipToPadding = false
            overScrollMode = View.OVER_SCROLL_NEVER
            setBackgroundColor(Color.WHITE)
            registerRenderers()
            layoutManager = LinearLayoutManager(context)
            // Bottom-reached callbacks come back to this view, which asks for the next page in
            // onBottomReached.
            recyclerAdapter.setOnBottomReachedListener(this@NewsRecyclerView)
            adapter = recyclerAdapter
            itemAnimator = null
            isFocusableInTouchMode = true
        }
    }

    /**
     * Theme emissions call themeChanged on whatever thread the subject emits on, while network
     * changes are moved to the main thread first.
     */
    fun subscribeToChanges() {
        disposables.addAll(
            dependencies.themeChangeSubject.subscribe(::themeChanged),
            dependencies.networkChangeSubject.observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                networkChanged(it)
            })
    }

    fun networkChanged(isAvailable: Boolean) {
        newsPageViewModel.onNetworkChanged(isAvailable)
    }

    @SuppressLint("CheckResult")
    fun subscribeToViewState() {
        disposables.addAll(
            newsPageViewModel.getNewsViewStateFlowable().subscribe { newState ->
                hideLoading()

                when (newState) {
                    is NewsViewState.LoadingNewsState -> showPlaceholders()
                    is NewsViewState.LoadingMoreNewsState -> showLoading()
                    is NewsViewState.EmptyNewsState -> {
                        showEmptyView(newState.emptyViewAd)
                    }
                    is NewsViewState.ErrorNewsState -> showError()
                    is NewsViewState.LoadedNewsState -> {
                        showNews(newState.news)
                    }
                    is NewsViewState.MoreNewsState ->
                        showMoreNews(newState.news)
                    is NewsViewState.AllNewsLoadedState -> {
                        // When all news are loaded, the empty view replaces the list only if every
                        // row is still a placeholder, meaning no real news arrived; an empty list
                        // also passes this check.
                        if (recyclerAdapter.getAllItems().all {
                                it is SmallNewsItemModel
                                        && it.news?.itemType == News.NewsType.PLACEHOLDER
                            }) {
                            showEmptyView(null)
                        }
                    }
                }
            }, newsPageViewModel.getOnViewLoadedFlowable().subscribe {
                updateViewAt(it)
            }, newsPageViewModel.getOnItemChangedFlowable().subscribe {
                // Errors from setItemAt are caught here, so a bad position does not reach the
                // stream's error path, which has no handler in this subscription.
                try {
                    setItemAt(it.adapterPosition, it.model)
                } catch (e: Exception) {
                    try {
                        // The reporting call is guarded separately so a failure to report cannot
                        // escape the subscriber.
                        Crashlytics.logException(e)
                    } catch (e: Exception) {
                        //do nothing
                    }
                    e.printStackTrace()
                }
            }
        )
    }

    fun destroyAllItems() {
        // Subscriptions are cleared before ads are destroyed, so no late emission can set or load
        // an ad after destruction. clear() allows new subscriptions afterwards, made again on
        // reattach.
        disposables.clear()
        recyclerAdapter.getAllItemsMutable().forEach { item ->
            if (item is AdModel) {
                item.destroy()
            }
        }
    }

    /**
     * Applies background color according to theme
     */
    fun themeChanged(isPrivate: Boolean) {
        // The private or public background color is chosen from the flag, and then every row is
        // rebound.
        if (isPrivate) {
            setBackgroundColor(
                this.context.color(R.color.newsPrivateBackground)
            )
        } else {
            setBackgroundColor(
                this.context.color(R.color.newsPublicBackground)
            )
        }
        recyclerAdapter.notifyDataSetChanged()
    }

    override fun hideLoading() {
        // Only a progress row in the last position is removed; an empty adapter gives index -1,
        // and nothing is removed.
        val lastItemIndex = recyclerAdapter.itemCount - 1
        val item = if (lastItemIndex >= 0) {
            recyclerAdapter.getItem(lastItemIndex)
        } else {
            null
        }

        if (item is ProgressModel) {
            recyclerAdapter.removeItem(lastItemIndex)
        }
    }

    fun isScrolledToTheTop(): Boolean {
        // The check is true only when row 0 is fully visible; an empty list gives NO_POSITION
        // (-1), so it returns false.
        return (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A page the pager detached and adds again follows its view model, theme and network again.
        if (disposables.size() == 0) {
            subscribeToViewState()
            subscribeToChanges()
        }

        // Every attach requests news with (true, false), while reaching the bottom uses (false,
        // true); the view model decides what these flags mean.
        newsPageViewModel.loadNews(true, false)
    }

    override fun onBottomReached() {
        newsPageViewModel.loadNews(false, true)
    }

    fun onConfigChanged() {
        // Ad rows are notified one by one first, and then the whole data set is notified.
        recyclerAdapter.getAllItems().forEachIndexed { i, it ->
            if (it.isAd()) {
                recyclerAdapter.notifyItemChanged(i)
            }
        }

        recyclerAdapter.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Detaching clears the subscriptions and destroys every ad model, but the items stay in
        // the adapter.
        destroyAllItems()
    }

    /**
     * Load news on feed country changed
     */
    fun onFeedCountryChanged() {
        // Only the view model is reset; new content arrives through the view state stream.
        newsPageViewModel.reset()
    }

    /**
     * Refresh adapter items and update ads if needed
     */
    fun refreshIfNeeded() {
        newsPageViewModel.refreshIfNeeded()

        // Unlike loadUnloadedAds, this requests a load for every ad model whatever its loaded
        // state, after marking expired ones outdated.
        recyclerAdapter.getAllItemsMutable().forEachIndexed { i, it ->
            if (it is AdModel) {
                if (it.isExpired()) {
                    it.makeOutdated()
                }

                newsPageViewModel.loadAdToModel(it, i)
            }
        }
    }

    override fun setItemAt(adapterPosition: Int, item: ItemModel) {
        // The row at that position is replaced without destroying the model that was there, and an
        // ad model is then loaded for the same position.
        recyclerAdapter.setItem(item, adapterPosition)

        //when ad is assigned to model load it and then show on screen
        if (item is AdModel) {
            newsPageViewModel.loadAdToModel(item, adapterPosition)
        }
    }

    override fun showEmptyView(adModel: ItemModel?) {
        // With no ad the list becomes empty; otherwise the ad is the only row and loadUnloadedAds
        // loads it if needed.
        setSpeedDialItems(if (adModel == null) emptyList() else listOf(adModel))
        loadUnloadedAds()
        isNewsLoaded = true
    }

    override fun showError() {
        // The error is shown as placeholderCount rows of empty-type news that replace the list,
        // which destroys any ads in it.
        val news = Array(placeholderCount) {
            News()
        }
        news.indices.forEach { news[it].itemType = News.NewsType.EMPTY }
        setSpeedDialItems(news.toList().map { SmallNewsItemModel(it) })
        isNewsLoaded = true
    }

    override fun showLoading() {
        // The add runs later on the view's message queue, and the check inside skips it when the
        // last row is already a progress row, so repeated loading states add only one.
        post {
            val lastItemIndex = recyclerAdapter.itemCount - 1
            val item = if (lastItemIndex >= 0) {
                recyclerAdapter.getItem(lastItemIndex)
            } else {
                null
            }

            if (item is ProgressModel) {
                return@post
            }

            recyclerAdapter.addItem(ProgressModel())
        }
    }

    override fun showMoreNews(news: List<ItemModel>) {
        // Rows are appended without destroying existing ads, and then any unloaded ad among all
        // rows is loaded.
        recyclerAdapter.addItems(news)

        loadUnloadedAds()
    }

    override fun showNews(news: List<ItemModel>) {
        // The load listener is told only when the list is not empty.
        if (news.isNotEmpty()) {
            newsLoadListener.onNewsListLoaded()
        }

        setSpeedDialItems(news)

        // A list shorter than placeholderCount is padded with empty rows, so 3 items get 2 empty
        // rows for 5 in total. showMoreNews already loads unloaded ads, so the later call checks
        // them once more.
        if (news.size < placeholderCount) {
            val newEmptyNews = Array(placeholderCount - news.size) {
                News()
            }
            newEmptyNews.indices.forEach { newEmptyNews[it].itemType = News.NewsType.EMPTY }
            showMoreNews(newEmptyNews.toList().map { SmallNewsItemModel(it) })
        }

        loadUnloadedAds()
        isNewsLoaded = true
    }

    override fun showPlaceholders() {
        // Placeholder rows replace the list while news loads.
        val news = Array(placeholderCount) {
            News()
        }
        news.indices.forEach { news[it].itemType = News.NewsType.PLACEHOLDER }

        setSpeedDialItems(news.toList().map { SmallNewsItemModel(it) })
    }

    override fun updateViewAt(adapterPosition: Int) {
        // Only the row is rebound; the model at that position is not changed here.
        recyclerAdapter.notifyItemChanged(adapterPosition)
    }

}
