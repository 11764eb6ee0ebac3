package com.caltarex.ads.provider

import com.caltarex.common.utils.IO
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.di.ApplicationContextProvider
import com.ioc.Dependency
import java.util.concurrent.ConcurrentSkipListSet
import javax.inject.Singleton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Dependency
@Singleton
class BlockedAdPagesProvider(
    private val blockedAdPagesService: BlockedAdPagesService,
    private val contextProvider: ApplicationContextProvider
) {
    /**
     * Seeded with default host fragments so isBlocked works before any fetch; a concurrent set
     * lets the fetch coroutine replace entries while readers iterate.
     */
    private val blockedPages = ConcurrentSkipListSet(
        mutableListOf(
            "google.",
            "baidu.",
            "bing.",
            "youtube.",
            "facebook.",
            "instagram.",
            "yandex.",
            "lazada.",
            "vimeo.",
            "twitter.",
            "yahoo.",
            "duckduckgo.",
            "alohafind."
        )
    )

    /**
     * Any failure, including no network or an empty body, leaves the current set untouched.
     */
    fun fetchBlockedAdPages(): Job = GlobalScope.launch(IO) {
        try {
            if (!NetworkUtils.isConnected(contextProvider.context())) {
                return@launch
            }

            val response = blockedAdPagesService.getBlockedAdPages().execute().body() ?: return@launch
            val fetchedBlockedPages = response.pages ?: return@launch
            // Replacement happens only after a non-null page list arrived, so a bad response never
            // empties the set.
            // Included in the replacement list, so this fragment is always
            // blocked.
            val newPages = fetchedBlockedPages.filterNotNull().toSet() + "alohafind." // kept regardless of the server list
            // New entries are added before stale ones are removed, so readers never see a partial set.
            blockedPages.addAll(newPages)
            blockedPages.retainAll(newPages)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isBlocked(host: String?) = host != null && blockedPages.any { host.contains(it) }
}
