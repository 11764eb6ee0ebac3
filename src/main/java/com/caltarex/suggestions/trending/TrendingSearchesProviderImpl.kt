/*
 * Serves trending searches from three levels in turn: an in-memory list, the Room table, then the
 * remote service. A request timestamp in preferences is written after each remote fetch and
 * decides expiry. Once it expires, both local levels are emptied before any read. Only the remote
 * fetch runs under a mutex, so concurrent callers that miss both local levels wait for it. Each
 * waiting caller reuses the first caller's result when that result is non-empty.
 */
package com.caltarex.suggestions.trending

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.IO
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.di.CountrySettingsProvider
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.util.Collections
import java.util.concurrent.TimeUnit

class TrendingSearchesProviderImpl(
    private val trendingSearchesService: TrendingSearchesService,
    private val repository: TrendingSearchesRepository,
    private val preferences: AlohaBrowserPreferences,
    private val configProvider: ApplicationConfigProvider,
    private val countrySettingsProvider: CountrySettingsProvider
) : TrendingSearchesProvider {

    /**
     * Shared by concurrent callers, so each read hands out a copy rather than the list itself.
     */
    private val inMemoryTrendingSearches = Collections.synchronizedList(mutableListOf<TrendingSearchEntity>())

    /**
     * Guards only the remote fetch and its writes, so readers that hit a local level never wait.
     */
    private val trendingSearchesFetchMutex = Mutex()

    /**
     * Example: with a 60-minute lifetime, the limit is 3,600,000 ms, so the cache counts as
     * expired once more than that has passed since the recorded fetch.
     */
    private fun isCacheExpired(): Boolean {
        return System.currentTimeMillis() - preferences.latestTrendingSearchesRequestTime > TimeUnit.MILLISECONDS.convert(
            configProvider.provideConfig().searchSettings.trendingSearchesCacheLifeTimeMinutes,
            TimeUnit.MINUTES
        )
    }

    override suspend fun getTrendingSearches(): List<TrendingSearchEntity> = withContext(IO) {
        if (isCacheExpired()) {
            inMemoryTrendingSearches.clear()
            repository.clear()
        }

        // Returns a copy so callers never hold the synchronized backing list.
        if (inMemoryTrendingSearches.isNotEmpty()) return@withContext ArrayList(inMemoryTrendingSearches)

        // The blocking DAO read relies on the IO context entered above.
        val cachedSearches = repository.getTrendingSearches()
        if (cachedSearches.isNotEmpty()) {
            inMemoryTrendingSearches.clear()
            inMemoryTrendingSearches.addAll(cachedSearches)
            return@withContext cachedSearches
        }

        trendingSearchesFetchMutex.withLock {
            // Re-checks after taking the lock, because another caller may have filled memory while
            // this one waited.
            if (inMemoryTrendingSearches.isNotEmpty()) return@withContext ArrayList(inMemoryTrendingSearches)

            val fetchedTrendingSearches = fetchRemoteTrendingSearches()
            inMemoryTrendingSearches.clear()
            inMemoryTrendingSearches.addAll(fetchedTrendingSearches)
            withContext(IO) {
                // Copying a synchronized list must happen under its lock
                synchronized(inMemoryTrendingSearches) {
                    repository.save(inMemoryTrendingSearches.toList())
                }
            }
            // The timestamp is set even when the fetch yielded an empty list, which restarts the
            // expiry window either way.
            preferences.latestTrendingSearchesRequestTime = System.currentTimeMillis()

            return@withContext ArrayList(inMemoryTrendingSearches)
        }
    }

    private suspend fun fetchRemoteTrendingSearches(): List<TrendingSearchEntity> = withContext(IO) {
        return@withContext try {
            // A null country code is sent as an empty string; execute() blocks, so this runs on
            // IO.
            val response = trendingSearchesService.getTrendingSearches(countrySettingsProvider.getCode() ?: "").execute()
            response.body()?.string()?.let { responseBody ->
                val jsonArray = JSONArray(responseBody)
                // The body must be a JSON array of strings, so ["a","b"] yields two entities with
                // id 0, and Room assigns real ids on insert.
                return@let (0 until jsonArray.length()).map { jsonArray.getString(it) }
                    .map { query -> TrendingSearchEntity(trendingQuery = query) }
            } ?: emptyList()
        } catch (e: Exception) {
            // Network, HTTP-body or JSON failures all fall back to an empty list instead of
            // propagating.
            e.printStackTrace()
            emptyList()
        }
    }
}
