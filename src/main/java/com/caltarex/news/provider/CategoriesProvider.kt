/*
 * Loads the news categories for the chosen feed country and publishes them through a
 * BehaviorSubject. Categories come from the local repository, or from the news service when the
 * cache is more than three days old or the repository is empty. A load starts at construction, on
 * applyChanges, when the feed country changes (after stored rows are wiped), and on reconnect
 * while no non-empty load has finished. The shared flags isLoading and categoriesLoadComplete gate
 * these triggers. User edits to the enabled flag and to the order go straight to the repository
 * and are merged back into later server lists by title.
 */
package com.caltarex.news.provider

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.BG as bg
import com.caltarex.common.utils.IO as io
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.loggers.log
import com.caltarex.news.data.CategoryEntity
import com.caltarex.news.data.NewsCategoriesResponse
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.data.toCategory
import com.caltarex.news.data.toDbEntity
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.news.utils.convertNewsAdPlacementsToString
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import com.ioc.Cleanable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.TimeUnit

class CategoriesProvider(
        private val newsService: NewsService,
        private val newsSettings: NewsSettings,
        private val buildConfigInfoProvider: BuildConfigInfoProvider,
        private val categoriesRepository: CategoriesRepository,
        private val newsPreferences: NewsPreferences,
        private val newsRepository: NewsRepository,
        private val alohaBrowserPreferences: AlohaBrowserPreferences,
        feedCountryChangedSubjectProvider: FeedCountryChangedSubjectProvider,
        networkChangeSubjectProvider: NetworkStatusObservableProvider
) : CoroutineScope, Cleanable {

    companion object {
        /**
         * Three days in milliseconds (259,200,000), compared with the time since the last
         * successful server fetch.
         */
        private val categoriesCacheLifeTime = TimeUnit.DAYS.toMillis(3)
        const val TAG = "CategoriesProvider"
    }

    /**
     * Coroutines launched without a context run on bg; the loading paths pass io explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = bg

    /**
     * Becomes true only after a load delivers a non-empty list; while it is false, each reconnect
     * starts another load.
     */
    private var categoriesLoadComplete = false
    /**
     * Set at the start of loadCategories and cleared by onCategoriesLoaded or an early return, so
     * a call made while a load runs returns at once.
     */
    private var isLoading = false
    private val disposables = CompositeDisposable()
    /**
     * BehaviorSubject replays the latest state, so late subscribers get the last published list at
     * once.
     */
    private val stateSubject: BehaviorSubject<NewsCategoriesState> = BehaviorSubject.create()
    /**
     * Delegates to stateSubject but is typed as Observable, so callers can only observe and cannot
     * emit states.
     */
    val newsCategoriesStateObservable: Observable<NewsCategoriesState> by ::stateSubject

    init {
        loadCategories()
        disposables.addAll(
            networkChangeSubjectProvider.provideNetworkStatusObservable()
                .filter { isConnected -> isConnected && !categoriesLoadComplete && !isLoading }
                .subscribe({ loadCategories() }, { throwable -> throwable.printStackTrace() }),
            feedCountryChangedSubjectProvider.provideFeedCountryChangedRelay().subscribe {
                // Stored rows are deleted first, so the next load finds an empty list and fetches
                // from the service whatever the cache age.
                launch(io) {
                    categoriesRepository.deleteAll()
                    loadCategories()
                }
            }
        )
    }

    override fun onCleared() {
        // Only the Rx subscriptions are disposed; nothing here cancels coroutines launched in this
        // scope.
        disposables.clear()
    }

    fun applyChanges() {
        loadCategories()
    }

    private fun loadCategories() = launch(io) {
        if (isLoading) {
            return@launch
        }
        isLoading = true

        // The country code "none" publishes an empty list, which also leaves
        // categoriesLoadComplete false.
        if (newsSettings.getNewsCountryCode() == "none") {
            onCategoriesLoaded(listOf())
            isLoading = false
            return@launch
        }

        val isCacheExpired = isCacheExpired()
        log("is cache expired: $isCacheExpired", TAG)

        // Stored rows are read first because they serve as the fallback on failure and as the
        // source of saved positions and enabled flags.
        val categories = categoriesRepository.getCategories().await()

        // Example: last update four days ago means a fetch; one day ago with no rows also fetches;
        // one day ago with rows publishes the stored rows.
        if (isCacheExpired || categories.isEmpty()) {
            withContext(io) {
                try {
                    stateSubject.onNext(NewsCategoriesState.NewsCategoriesLoading)
                    // The !! turns a null response into an exception, which the catch below treats
                    // like any network failure.
                    val newsCategories: NewsCategoriesResponse = newsService.getNewsCategories(
                        newsSettings.getNewsCountryCode(),
                        buildConfigInfoProvider.getVersionType().type
                    )!!

                    // This must run before setNewsProviderName overwrites the stored provider, or
                    // the old and new names would always compare equal.
                    clearSpeedDialLoadTimesOnProviderChange(
                        oldProvider = newsPreferences.getNewsProviderName(),
                        newProvider = newsCategories.provider,
                        categories = newsCategories.categories
                    )

                    // The update time is stored before the categories are merged and saved, which
                    // restarts the three-day lifetime.
                    newsPreferences.setLatestNewsCategoriesUpdateTime(System.currentTimeMillis())
                    newsPreferences.setNewsProviderLabel(newsCategories.providerLabel ?: "")
                    newsPreferences.setNewsProviderName(newsCategories.provider ?: "")
                    newsPreferences.setHotAdPlacements(convertNewsAdPlacementsToString(newsCategories.hotAdPlacements))
                    newsPreferences.setNewsAdPlacements(convertNewsAdPlacementsToString(newsCategories.newsAdPlacements))
                    alohaBrowserPreferences.setAdsRotationPeriodMinutes(newsCategories.adRotationPeriodMinutes)
                    // Example: stored A(position 0) and B(position 1), server returns B and C; B
                    // keeps position 1, C gets position 2 and is enabled by default.
                    val loadedCategories = applySavedPositions(newsCategories.categories, categories)
                            .map { transientNewsCategory -> restoreEnabledState(transientNewsCategory, categories) }
                    // An empty server list leaves the stored rows in place.
                    if (loadedCategories.isNotEmpty()) {
                        saveCategories(loadedCategories)
                    }

                    onCategoriesLoaded(loadedCategories)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure the stored rows are published. categoriesLoadComplete is then
                    // forced false, so a reconnect retries even when that list was non-empty.
                    onCategoriesLoaded(categories.map { categoryEntity -> categoryEntity.toCategory() })
                    categoriesLoadComplete = false
                }
            }
        } else {
            onCategoriesLoaded(categories.map { categoryEntity -> categoryEntity.toCategory() })
            isLoading = false
        }
    }

    fun onCategoryCheckChanged(category: NewsCategory, isEnabled: Boolean) = launch(io) {
        // Only the enabled flag changes; the position stays as stored.
        categoriesRepository.updateEnabledById(category.id, isEnabled)
    }

    fun onItemsOrderChanged(data: List<NewsCategory>) = launch(io) {
        data.forEachIndexed { index, newsCategory ->
            newsCategory.position = index
            // Each row is saved on its own, with its list index as the new position, so the
            // displayed order becomes the stored order.
            categoriesRepository.save(newsCategory.toDbEntity())
        }
    }

    private fun isCacheExpired() = System.currentTimeMillis() - newsPreferences.getLatestNewsCategoriesUpdateTime() > categoriesCacheLifeTime

    private fun onCategoriesLoaded(categories: List<NewsCategory>) {
        // sortedBy is stable, so categories with equal positions keep their input order.
        val sortedList = categories.sortedBy { it.position }
        val newsProviderLabel = newsPreferences.getNewsProviderLabel()
        stateSubject.onNext(NewsCategoriesState.NewsCategoriesLoaded(sortedList, newsProviderLabel))
        categoriesLoadComplete = categories.isNotEmpty()
        isLoading = false
    }

    private suspend fun saveCategories(categories: List<NewsCategory>) {
        withContext(io) {
            // Delete-then-insert replaces the whole table, so categories missing from the server
            // response disappear from storage.
            categoriesRepository.deleteAll()

            val entities = categories.map { category ->
                CategoryEntity(category.id, category.title, category.isEnabled, category.position)
            }
            categoriesRepository.save(entities)
        }
    }

    private fun applySavedPositions(transientCategories: List<NewsCategory>, dbCategories: List<CategoryEntity>): List<NewsCategory> {
        // New titles get positions counting up from dbCategories.size.
        var lastPosition = dbCategories.size
        return transientCategories.map { category ->
            val saved = dbCategories.find { it.title == category.title }
            // Known categories keep their saved position, new ones are appended after the saved ones
            val newPosition = if (saved != null) {
                saved.position
            } else lastPosition++
            category.position = newPosition
            return@map category
        }
    }

    private fun restoreEnabledState(transientCategory: NewsCategory, dbCategories: List<CategoryEntity>): NewsCategory {
        // Titles not found in storage default to enabled.
        transientCategory.isEnabled = dbCategories.find { dbCategory -> transientCategory.title == dbCategory.title }?.isEnabled ?: true
        transientCategory.log("${transientCategory.title} enabled = ${transientCategory.isEnabled}", TAG)
        return transientCategory
    }

    private fun clearSpeedDialLoadTimesOnProviderChange(oldProvider: String?, newProvider: String?, categories: List<NewsCategory>) {
        // Also returns when both names are null.
        if (oldProvider == newProvider) {
            return
        }

        // Runs as a separate coroutine, so loadCategories does not wait for the news wipe or the
        // key resets.
        launch(io) {
            newsRepository.deleteAll()
            //reset only speed dial cached load times data
            val preferenceKeys = categories.map { category -> "LATEST_SPEED_DIAL_NEWS_LOAD_TIME${category.id}" }
            preferenceKeys.forEach { key ->
                alohaBrowserPreferences.sharedPreferences.putLong(key, 0L)
            }
        }
    }

    /**
     * Loading is emitted only before a service fetch; Loaded is emitted for every outcome,
     * including failures and the "none" country.
     */
    sealed class NewsCategoriesState {
        object NewsCategoriesLoading : NewsCategoriesState()
        class NewsCategoriesLoaded(val categories: List<NewsCategory>, val newsProviderLabel: String) : NewsCategoriesState()
    }
}
