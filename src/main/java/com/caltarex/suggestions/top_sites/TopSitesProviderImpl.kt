/*
 * Answers top-site lookups from the local table and fills that table from the remote service when
 * it is empty. retrieveSync first checks for rows and searches them directly when any exist.
 * Otherwise only one fetch runs at a time across all instances, guarded by the companion lock and
 * flag. The reply's write is launched on a background coroutine, and then the table is searched.
 */
package com.caltarex.suggestions.top_sites

import com.caltarex.common.utils.IO
import com.caltarex.loggers.RemoteLogger
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONException

class TopSitesProviderImpl(
    private val repository: TopSiteRepository,
    private val service: TopSitesService,
    private val crashService: RemoteLogger
) : TopSitesProvider {

    /**
     * Set true once a count finds rows and never reset, so later calls skip the count query.
     */
    private var hasCachedSites: Boolean = false
    val emptyList: List<String> = emptyList()

    override fun retrieveSync(query: String?): List<String> {
        if (runBlocking(IO) { hasSites() }) {
            return searchSites(query)
        }

        // Callers that arrive while another fetch runs get an empty list instead of sending a
        // second request.
        synchronized(Companion) {
            if (fetchInProgress) {
                return emptyList
            }

            fetchInProgress = true
        }

        try {
            service.getTopSites().execute().body()?.let {
                cacheResponse(it)
            }

            return searchSites(query)
        } catch (ignored: IOException) {
            crashService.log(ignored)
        } catch (ignored: JSONException) {
            crashService.log(ignored)
        } finally {
            // Cleared even when an unexpected exception propagates, so a later call can fetch
            // again.
            fetchInProgress = false
        }

        return emptyList
    }

    private fun cacheResponse(topSites: TopSitesResponse) {
        val sites = topSites.add ?: emptyList
        val adultSites = topSites.porn ?: emptyList

        val entities: Collection<TopSiteEntity> = sites.map {
            val createdAt = System.currentTimeMillis()
            // A URL is flagged adult only if it also appears in the porn list.
            TopSiteEntity(url = it, isAdultSite = adultSites.contains(it), createdAt = createdAt)
        }

        GlobalScope.launch(IO) {
            repository.deleteAll()
            repository.save(entities)
        }
    }

    private fun searchSites(query: String?): List<String> {
        query?.let {
            return runBlocking {
                withContext(IO) {
                    // Of up to three prefix matches, the first that passes the filter wins, so at
                    // most one URL is returned; for query "p" with rows [adult, regular], the
                    // regular row's url is returned.
                    repository.findThreeByUrlStartingWithOrderByIdAsc("$query%")?.firstOrNull {
                        !(query.length < 2 && it.isAdultSite) // Adult sites are skipped for queries shorter than two characters
                    }
                }?.let { listOf(it.url) } ?: emptyList
            }
        }

        return emptyList
    }

    private fun hasSites(): Boolean {
        return if (hasCachedSites) {
            true
        } else {
            hasCachedSites = repository.count() > 0

            hasCachedSites
        }
    }

    companion object {

        @Volatile
        private var fetchInProgress: Boolean = false // Just to avoid the http re-calling
    }
}
