/*
 * Keeps an in-memory set of trusted hosts that mirrors a repository. Construction starts a
 * background load that reads stored entries page by page into the set. Adds update the set at once
 * and persist later, while deletes persist first and drop from the set afterwards. Because loading
 * is asynchronous, lookups made before it finishes see only the pages read so far.
 */
package com.caltarex.privacysetttings.service

import com.caltarex.common.utils.IO
import com.caltarex.common.utils.URLHelpers
import com.caltarex.privacysetttings.data.TrustedWebsiteEntity
import com.caltarex.privacysetttings.repository.TrustedWebsitesRepository
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Singleton
class TrustedWebsitesManager(
    private val repository: TrustedWebsitesRepository,
    private val urlHelpers: URLHelpers
) : CoroutineScope {

    /**
     * Concurrent key set because the loader, add and delete coroutines write it while lookups read
     * it; 10 is only an initial capacity hint.
     */
    private val trustedWebsites: MutableSet<TrustedWebsiteEntity> = ConcurrentHashMap.newKeySet(10)

    override val coroutineContext: CoroutineContext
        get() = IO

    init {
        loadTrustedWebsites()
    }

    /**
     * Returns the save job so callers can wait for persistence; if the URL yields no host, nothing
     * is added and the job finishes without saving.
     */
    fun addToTrustedWebsites(urlToProceed: String): Job {
        val host = urlHelpers.host(urlToProceed)
        val trustedWebsiteEntity = host?.let { TrustedWebsiteEntity(it) }
        trustedWebsiteEntity?.let { trustedWebsites.add(it) }
        return launch(IO) {
            if (trustedWebsiteEntity != null) {
                repository.save(trustedWebsiteEntity)
            }
        }
    }

    fun isInTrustedWebsites(url: String): Boolean {
        val host = urlHelpers.host(url) ?: return false
        // Compares hosts only, so any URL on a stored host counts as trusted whatever its path.
        return trustedWebsites.any { it.host == host }
    }

    fun deleteTrustedWebsite(trustedWebsiteEntity: TrustedWebsiteEntity) {
        launch(IO) {
            repository.delete(trustedWebsiteEntity.host)
            trustedWebsites.remove(trustedWebsiteEntity)
        }
    }

    fun getTrustedWebsitesList() = trustedWebsites.toList()

    // Loads all stored websites page by page until an empty page is returned
    private fun loadTrustedWebsites(): Job = launch(IO) {
        var trustedWebsitesList = findNextTrustedWebsites(0)
        var currentOffset = 0
        while (trustedWebsitesList.isNotEmpty()) {
            collectTrustedWebsites(trustedWebsitesList)
            // Advances by the real page size, e.g. pages of 30, 30 and 12 give offsets 30, 60 and
            // 72, and the empty page at 72 ends the loop.
            currentOffset += trustedWebsitesList.size
            trustedWebsitesList = findNextTrustedWebsites(currentOffset)
        }
    }

    private fun findNextTrustedWebsites(offset: Int) = repository.findTop30WithOffset(offset)
    private fun collectTrustedWebsites(trustedWebsitesList: List<TrustedWebsiteEntity>) {
        trustedWebsites.addAll(trustedWebsitesList)
    }

}
