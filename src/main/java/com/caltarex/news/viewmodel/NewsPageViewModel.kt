/*
 * Drives a paged news feed for one category, drawing items from a local repository cache or from a
 * network service and publishing them to the UI as NewsViewState values. loadNews checks the busy,
 * loading and emptyViewShown flags, emits a loading state and calls requestNews, which picks a
 * database or API Single from connectivity, cache age and the current paging source. The result
 * arrives on the UI scheduler; API results are persisted, paging is advanced and a loaded, more,
 * empty or error state is offered. The last load time and offset are stored in preferences under
 * keys suffixed with categoryId, so categoryId must be set before any load. Network changes,
 * premium preference changes and refreshIfNeeded all re-enter loadNews through forced loads.
 */
package com.caltarex.news.viewmodel

import android.content.SharedPreferences
import com.caltarex.baseads.model.AdModel
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.config.SpeedDialConfigProvider
import com.caltarex.common.extensions.isEmptyList
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.Connectivity
import com.caltarex.common.utils.KViewModel
import com.caltarex.common.utils.ioScheduler
import com.caltarex.common.utils.uiScheduler
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.LanguageProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.log
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.news.data.News
import com.caltarex.news.data.NewsResponse
import com.caltarex.news.data.toDbModel
import com.caltarex.news.data.toNews
import com.caltarex.news.provider.MoPubAdModelFactory
import com.caltarex.news.provider.NewsRepository
import com.caltarex.news.provider.NewsService
import com.caltarex.news.provider.NewsSettings
import com.caltarex.news.transformer.NewsTransformer
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.rendererrecyclerview.ItemModel
import com.mopub.MoPubAdUnitIdProvider
import com.mopub.getAdUnitId
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class NewsPageViewModel(
    private val newsService: NewsService,
    private val newsSettings: NewsSettings,
    private val languageProvider: LanguageProvider,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val preferences: AlohaBrowserPreferences,
    private val newsRepository: NewsRepository,
    private val adsModelFactory: MoPubAdModelFactory,
    private val applicationContextProvider: LocalizedApplicationContextProvider,
    private val speedDialLogger: SpeedDialLogger,
    private val speedDialConfigProvider: SpeedDialConfigProvider,
    private val moPubAdUnitIdProvider: MoPubAdUnitIdProvider,
    private val premiumInfoProvider: PremiumInfoProvider,
    private val newsPreferences: NewsPreferences
) : KViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        const val emptyPageCategory = "ALOHA_EMPTY_NEWS_PAGE"
    }

    /**
     * Set at the start of a real load and cleared only when a result or error branch finishes, so
     * overlapping loadNews calls abort.
     */
    private var busy = false
    /**
     * True only while the request Single is in flight; cleared as the first step of both the
     * success and error handlers.
     */
    private var loading = false
    /**
     * Set when an empty or error state is on screen; it blocks every non-forced load until a
     * forced load clears it.
     */
    private var emptyViewShown = false
    private val newsTransformer: NewsTransformer =
        NewsTransformer(preferences, adsModelFactory, moPubAdUnitIdProvider, newsPreferences, premiumInfoProvider)

    var categoryId: String = ""
    /**
     * An offset of "" means nothing has been received yet, null stops non-forced loads, and
     * DataSource.EMPTY lets requestNews choose by cache age.
     */
    private var paging = NewsPaging("", 0, DataSource.EMPTY)
    /**
     * Stays true until the first successful response, and isCacheExpired reports true while it is
     * set, so the first connected request goes to the API.
     */
    private var firstStart = true

    private val disposables = CompositeDisposable()
    /**
     * The processor keeps the latest state, so new subscribers get it at once and loadAdToModel
     * can read it through value.
     */
    private val viewStateSubject: BehaviorProcessor<NewsViewState> = BehaviorProcessor.create()
    private val onViewLoadedSubject: BehaviorProcessor<Int> = BehaviorProcessor.create()
    private val onItemChangedSubject: BehaviorProcessor<NewAdModelInfo> = BehaviorProcessor.create()

    /**
     * Paired with removePrefsListener in onCleared so the preferences store does not keep this
     * view model alive.
     */
    init {
        preferences.addPrefsListener(this)
    }

    /**
     * Runs in an io coroutine and tags each entity with categoryId, which is what
     * deleteAllForCategory and the repository queries match on.
     */
    private fun saveNews(news: List<News>) = launch(io) {
        val entities = news.map {
            it.toDbModel(categoryId)
        }
        newsRepository.save(entities)
    }

    private fun deleteCachedNews() = launch(io) {
        newsRepository.deleteAllForCategory(categoryId)
    }

    private fun getCacheLifetimeMinutes(): Long {
        return speedDialConfigProvider.speedDialConfig().newsCacheLifetimeMinutes
    }

    /**
     * Returns null when ads are disabled, so every empty state built here then carries no ad item.
     */
    private fun createNoNewsAdModel(): ItemModel? {
        return if (premiumInfoProvider.isAdsDisabled()) {
            null
        } else {
            adsModelFactory.creteMoPubAdModel(MoPubAdUnitIdProvider.AdPlacement.NO_NEWS.getAdUnitId(moPubAdUnitIdProvider))
        }
    }

    /**
     * The default of 0 means no recorded load, which makes the cache count as expired for any
     * lifetime shorter than the current epoch time.
     */
    private fun getLatestLoadTime() =
        preferences.getSharedPreferences().getLong("LATEST_SPEED_DIAL_NEWS_LOAD_TIME" + categoryId, 0)

    private fun getLatestOffset() =
        preferences.getSharedPreferences().getString("LATEST_SPEED_DIAL_NEWS_OFFSET" + categoryId)

    private fun isCacheExpired(): Boolean {
        // With a 30-minute lifetime the limit is 1,800,000 ms; a load 40 minutes ago gives
        // 2,400,000 ms, which is greater, so the cache is expired.
        val cacheLifetimeMilli = TimeUnit.MILLISECONDS.convert(getCacheLifetimeMinutes(), TimeUnit.MINUTES)
        val isExpired = System.currentTimeMillis() - getLatestLoadTime() > cacheLifetimeMilli
        log("NPC=$categoryId, isFirstStart = $firstStart")

        return isExpired || firstStart
    }

    private fun saveLatestOffset(offset: String?) {
        preferences.getSharedPreferences().putString("LATEST_SPEED_DIAL_NEWS_OFFSET" + categoryId, offset)
    }

    private fun saveLatestLoadTime(loadTime: Long) {
        preferences.getSharedPreferences().putLong("LATEST_SPEED_DIAL_NEWS_LOAD_TIME" + categoryId, loadTime)
    }

    /**
     * All three streams are delivered on the main thread, whatever thread offered the value.
     */
    fun getNewsViewStateFlowable(): Flowable<NewsViewState> {
        return viewStateSubject.observeOn(AndroidSchedulers.mainThread())
    }

    fun getOnItemChangedFlowable(): Flowable<NewAdModelInfo> {
        return onItemChangedSubject.observeOn(AndroidSchedulers.mainThread())
    }

    fun getOnViewLoadedFlowable(): Flowable<Int> {
        return onViewLoadedSubject.observeOn(AndroidSchedulers.mainThread())
    }

    fun isConnected(): Boolean {
        return Connectivity.isConnected(applicationContextProvider.context())
    }

    /**
     * A model that is already loaded is skipped. Success reports the adapter position; failure
     * re-offers the empty state with a fresh model only while the empty view is shown and not
     * already an EmptyNewsState.
     */
    fun loadAdToModel(model: AdModel, position: Int) {
        if (model.isLoaded()) {
            return
        }
        model.loadAd({
            onViewLoadedSubject.offer(position)
        }, {
            log("NPC=$categoryId, Ad loading failed")
            log("Ad loading failed", "AlohaAds")

            if (emptyViewShown) {
                if (viewStateSubject.value !is NewsViewState.EmptyNewsState) {
                    viewStateSubject.offer(NewsViewState.EmptyNewsState(createNoNewsAdModel()))
                }
            }
        })
    }

    /**
     * `loadMore` use cursor offset to show more news
     */
    fun loadNews(force: Boolean = false, loadMore: Boolean = false) {
        log(
            "loadNewsNPC=$categoryId, " +
                "force = $force, " +
                "loadMore = $loadMore, " +
                "current paging = $paging, " +
                "isBusy = $busy, " +
                "isLoading = $loading, " +
                "isEmptyViewShown = $emptyViewShown"
        )

        // force bypasses only the emptyViewShown check; a load that is busy or in flight is never
        // interrupted.
        if (busy || loading || (emptyViewShown && !force)) {
            log("NPC=$categoryId, abort. isBusy = $busy, isLoading = $loading, isEmptyViewShown = $emptyViewShown")
            return
        }

        // Cleared before the remaining early returns, so even a call that stops on a null offset
        // lets later non-forced loads through.
        emptyViewShown = false

        // A null offset stops non-forced loads; a forced load still passes and requestNews then
        // falls back to an empty offset.
        if (paging.latestReceivedOffset == null && !force) {
            return
        }

        // A country code of "none" shows the empty state without any request, and busy is never
        // set on this path.
        if (newsSettings.getNewsCountryCode() == "none") {
            viewStateSubject.offer(NewsViewState.EmptyNewsState(createNoNewsAdModel()))
            loading = false
            emptyViewShown = true
            return
        }

        busy = true

        log("NPC=$categoryId, current offset = ${paging.latestReceivedOffset}")

        /**
         * Placeholders are shown only while no offset has been received yet
         */
        if (paging.latestReceivedOffset?.isEmpty() == true) {
            log("NPC=$categoryId, show placeholders")
            viewStateSubject.offer(NewsViewState.LoadingNewsState)
        } else {
            viewStateSubject.offer(NewsViewState.LoadingMoreNewsState)
        }

        loading = true

        // Work runs on the io scheduler, and results return on the UI scheduler, so the flags and
        // paging are only changed there.
        val disposable = requestNews(paging, loadMore).subscribeOn(ioScheduler())
            .observeOn(uiScheduler())
            .subscribe({ newsResponse ->
                firstStart = false
                log("NPC=$categoryId, onNext: ${newsResponse.news.size} items from ${paging.dataSource}")
                loading = false

                // Only API results are written back; database results are already cached.
                if (!newsResponse.news.isEmptyList && !newsResponse.isFromDb) {
                    saveNews(newsResponse.news)
                }
                if (!newsResponse.isFromDb) {
                    saveLatestOffset(newsResponse.offset)
                }
                // The load time is stamped only for first-page API loads, so fetching more pages
                // does not extend the cache lifetime.
                if (!newsResponse.isFromDb && !loadMore) {
                    saveLatestLoadTime(System.currentTimeMillis())
                }
                when {
                    // An empty cache read falls through to the network when connected; offline, it
                    // shows the empty state on a first page or AllNewsLoaded when paging.
                    newsResponse.isFromDb && newsResponse.news.isEmpty() -> {
                        // Cleared before the nested loadNews call, whose busy check would
                        // otherwise abort it.
                        busy = false
                        if (Connectivity.isConnected(applicationContextProvider.context())) {
                            // Switching the source to API with the stored offset and loadMore =
                            // true makes requestNews send that offset; a null stored offset makes
                            // the nested call return at the null-offset check.
                            paging = NewsPaging(getLatestOffset(), 0, DataSource.API)
                            loadNews(loadMore = true)
                        } else if (!loadMore) {
                            viewStateSubject.offer(NewsViewState.EmptyNewsState(createNoNewsAdModel()))
                        } else {
                            viewStateSubject.offer(NewsViewState.AllNewsLoadedState)
                        }
                    }
                    else -> {
                        // For database results the offset is the stored one and latestDbId is the
                        // last row's id, so the next page continues after it; an empty list resets
                        // it to 0.
                        paging = NewsPaging(
                            newsResponse.offset,
                            newsResponse.news.lastOrNull()?.dbId ?: 0,
                            if (newsResponse.isFromDb) DataSource.DB else DataSource.API
                        )
                        when {
                            // Paged results are appended through MoreNewsState, while first-page
                            // results replace the list through LoadedNewsState.
                            loadMore -> {
                                newsResponse.news.forEach {
                                    it.categoryId = categoryId
                                }
                                showMoreNews(newsResponse.news)
                                busy = false
                            }
                            // An empty first page sets emptyViewShown, so only a forced load, such
                            // as a reconnect, can try again.
                            newsResponse.news.isEmptyList -> {
                                log("NPC=$categoryId, empty list from response")
                                viewStateSubject.offer(NewsViewState.EmptyNewsState(createNoNewsAdModel()))
                                emptyViewShown = true
                                busy = false
                            }
                            else -> {
                                newsResponse.news.forEach {
                                    it.categoryId = categoryId
                                }
                                showLoadedNews(newsResponse.news)
                                busy = false
                            }
                        }
                    }
                }
            }, { throwable ->
                log("NPC=$categoryId, error: ${throwable.message}")
                throwable.printStackTrace()
                loading = false
                if (!loadMore) {
                    viewStateSubject.offer(NewsViewState.ErrorNewsState)
                    emptyViewShown = true
                }
                // The error event is sent only when the device is connected.
                if (Connectivity.isConnected(applicationContextProvider.context())) {
                    speedDialLogger.sendSpeedDialNewsLoadingErrorEvent("Reason", throwable.message ?: "")
                }

                busy = false
                // The processor keeps the last offer, so after the first success a first-page
                // error leaves AllNewsLoadedState rather than the ErrorNewsState offered just
                // above.
                if (firstStart) {
                    viewStateSubject.offer(NewsViewState.ErrorNewsState)
                } else {
                    viewStateSubject.offer(NewsViewState.AllNewsLoadedState)
                }
            })

        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so their handlers no longer touch state after the view model
        // is cleared.
        disposables.clear()
        preferences.removePrefsListener(this)
    }

    /**
     * Only an empty or error screen is retried, with a forced first-page load that passes the
     * emptyViewShown check.
     */
    fun onNetworkChanged(isConnected: Boolean) {
        if (isConnected) {
            if (emptyViewShown) {
                loadNews(true, false)
            }
        }
    }

    /**
     * Only premium-related keys matter, and a forced reload happens only when ads have become
     * disabled.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (premiumInfoProvider.isPremiumRelatedPefsKey(key)) {
            log("NPC=$categoryId, isAdsDisabled changed to ${premiumInfoProvider.isAdsDisabled()}")
            if (premiumInfoProvider.isAdsDisabled()) {
                loadNews(true)
            }
        }
    }

    /**
     * isCacheExpired already includes firstStart; reset runs only when connected, so an offline
     * device keeps its cached news.
     */
    fun refreshIfNeeded() {
        log("NPC=$categoryId, refreshIfNeeded, isConnectedToNetwork = ${isConnected()}, isCacheExpired = ${isCacheExpired()}")
        if ((isCacheExpired() || firstStart) && isConnected()) {
            paging = NewsPaging("", 0, DataSource.EMPTY)
            reset()
        }
    }

    /**
     * Zeroing the load time marks the cache expired, so the forced load with an EMPTY source is
     * sent to the API while connected.
     */
    fun reset() {
        paging = NewsPaging("", 0, DataSource.EMPTY)
        saveLatestLoadTime(0)
        deleteCachedNews()
        loadNews(true)
    }

    enum class DataSource {
        EMPTY, DB, API
    }

    /**
     * latestDbId is the last database id shown (0 for none), and dataSource selects where
     * requestNews reads the next page from.
     */
    data class NewsPaging(
        val latestReceivedOffset: String?,
        val latestDbId: Long,
        val dataSource: DataSource
    )

    class NewAdModelInfo(val adapterPosition: Int, val model: ItemModel)

    /**
     * Builds both a network Single and a database Single, then returns one of them; both stay lazy
     * until loadNews subscribes.
     */
    private fun requestNews(paging: NewsPaging, loadMore: Boolean): Single<NewsResponse> {
        val language = languageProvider.language()
        val newsCountryCode = newsSettings.getNewsCountryCode()
        /**
         * The stored offset is sent only when paging; a first-page request always uses "".
         */
        val offset = if (loadMore) (paging.latestReceivedOffset ?: "") else ""
        val versionType = buildConfigInfoProvider.versionType.type

        val fromBrowser = newsService.getNewsSingle(
            offset,
            language,
            newsCountryCode,
            categoryId,
            versionType
        ).subscribeOn(ioScheduler())

        val fromDb = when {
            // A first-page load or a zero id reads from the start of the category's rows;
            // otherwise the read continues after latestDbId.
            paging.latestDbId == 0L || !loadMore -> {
                newsRepository.findTop20ByOrderById(categoryId)
                    .toObservable()
                    .flatMapIterable { it }
                    .map { it.toNews() }
                    .toList().map {
                        // The offset comes from preferences, so a later switch to the API can
                        // continue where the last network page ended.
                        NewsResponse(it, getLatestOffset(), it.lastOrNull()?.dbId ?: 0)
                    }
            }
            else -> {
                newsRepository.findTop20ByIdGreaterThanOrderById(paging.latestDbId, categoryId)
                    .toObservable()
                    .flatMapIterable { it }
                    .map { it.toNews() }
                    .toList().map {
                        NewsResponse(it, getLatestOffset(), it.lastOrNull()?.dbId ?: 0)
                    }
            }
        }

        /**
         * Expired cached rows are deleted while the request is built, before the API result is
         * saved again.
         */
        if (isCacheExpired() && isConnected()) {
            deleteCachedNews()
        }

        /**
         * Offline reads the database; an EMPTY source uses the API only when expired and otherwise
         * the database; DB and API sources keep their source. Database reads fail after 3 seconds.
         */
        val single = when {
            !isConnected() -> {
                log("NPC=$categoryId, not connected to network, use DB, latestDbId = ${paging.latestDbId}")
                fromDb.timeout(3, TimeUnit.SECONDS)
            }
            paging.dataSource == DataSource.EMPTY -> {
                when {
                    isConnected() && isCacheExpired() -> {
                        log("NPC=$categoryId, using API: isConnectedToNetwork = ${isConnected()}, isCacheExpired = ${isCacheExpired()}")
                        fromBrowser
                    }
                    else -> {
                        log("NPC=$categoryId, using DB, latestDbId = ${paging.latestDbId}")
                        fromDb.timeout(3, TimeUnit.SECONDS)
                    }
                }
            }
            paging.dataSource == DataSource.DB -> {
                log("NPC=$categoryId, use DB, latestDbId = ${paging.latestDbId}")
                fromDb.timeout(3, TimeUnit.SECONDS)
            }
            else -> {
                log("NPC=$categoryId, use API")
                fromBrowser
            }
        }

        return single
    }

    private fun showMoreNews(newsList: List<News>) {
        // categoryId "INFOPANE" sets the third transformer argument, and the second is false here
        // but true in showLoadedNews.
        val items = newsTransformer.transform(newsList, false, categoryId == "INFOPANE")
        viewStateSubject.offer(NewsViewState.MoreNewsState(items))
    }

    private fun showLoadedNews(newsList: List<News>) {
        val items = newsTransformer.transform(newsList, true, categoryId == "INFOPANE")
        viewStateSubject.offer(NewsViewState.LoadedNewsState(items))
    }

}
