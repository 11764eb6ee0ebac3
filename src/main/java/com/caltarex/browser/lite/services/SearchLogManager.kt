/*
 * Classifies a visited URL by testing it against the shared ReferralManager patterns. When the URL
 * carries that site's search parameter, it reports a search event under one engine label to both
 * the event logger and the attribution logger. logSearch returns at once, because the work runs in
 * a coroutine on GlobalScope with the BG context, so events may be sent after the call has
 * returned. Any exception inside is caught and sent to the remote logger together with the URL.
 */
package com.caltarex.browser.lite.services

import android.net.Uri
import com.caltarex.common.utils.BG
import com.caltarex.loggers.AppsflyerLogger
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.implmentation.SearchQueryMadeEventLogger
import javax.inject.Singleton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Singleton
class SearchLogManager(
    private val searchQueryMadeEventLogger: SearchQueryMadeEventLogger,
    private val appsflyerLogger: AppsflyerLogger,
    private val remoteLogger: RemoteLogger
) {

    fun logSearch(query: String?) {
        // Launched on GlobalScope, so the job is not tied to any caller's lifecycle or cancelled
        // along with it.
        GlobalScope.launch(BG) {
            try {
                // A null URL logs nothing.
                if (query != null) {
                    // Only the first matching pattern is considered; a URL that matches a pattern
                    // but lacks its search parameter logs nothing and does not fall through to
                    // later patterns.
                    when {
                        // Checked before googleRegex because a cse.google address also matches
                        // that broader pattern and would otherwise be counted as a plain google
                        // search.
                        ReferralManager.googleCustomSearchRegex.matches(query) -> {
                            // Only the presence of q matters; a URL with q= and no value still
                            // counts, since getQueryParameter then returns an empty string rather
                            // than null.
                            if (Uri.parse(query).getQueryParameter("q") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "googleCustomSearch")
                                appsflyerLogger.search("googleCustomSearch")
                            }
                        }
                        ReferralManager.alohaPrivateSearchRegex.matches(query) -> {
                            if (Uri.parse(query).getQueryParameter("q") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "alohafind")
                                appsflyerLogger.search("alohafind")
                            }
                        }
                        ReferralManager.googleRegex.matches(query) -> {
                            if (Uri.parse(query).getQueryParameter("q") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "google")
                                appsflyerLogger.search("google")
                            }
                        }
                        // Either wd or word marks a search, and the two checks are independent, so
                        // a URL carrying both sends two baidu events.
                        ReferralManager.baiduRegex.matches(query) -> {
                            val uri = Uri.parse(query)
                            if (uri.getQueryParameter("wd") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "baidu")
                                appsflyerLogger.search("baidu")
                            }
                            if (uri.getQueryParameter("word") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "baidu")
                                appsflyerLogger.search("baidu")
                            }
                        }
                        ReferralManager.yandexRegex.matches(query) -> {
                            // Searches on this engine are recognized by the text parameter rather
                            // than q.
                            if (Uri.parse(query).getQueryParameter("text") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "yandex")
                                appsflyerLogger.search("yandex")
                            }
                        }
                        ReferralManager.duckDuckRegex.matches(query) -> {
                            if (Uri.parse(query).getQueryParameter("q") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "duckDuck")
                                appsflyerLogger.search("duckDuck")
                            }
                        }
                        ReferralManager.bingRegex.matches(query) -> {
                            if (Uri.parse(query).getQueryParameter("q") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "bing")
                                appsflyerLogger.search("bing")
                            }
                        }
                        ReferralManager.yahooRegex.matches(query) -> {
                            val uri = Uri.parse(query)
                            val searchRequest = uri.getQueryParameter("p")
                            when {
                                // Any host ending in .jp is logged as yahoo_japan without looking
                                // at p, so a .jp page with no p is still counted; other hosts need
                                // p.
                                uri.host?.endsWith(".jp") == true -> {
                                    searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "yahoo_japan")
                                    appsflyerLogger.search("yahoo_japan")
                                }
                                else -> {
                                    if (searchRequest != null) {
                                        searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "yahoo")
                                        appsflyerLogger.search("yahoo")
                                    }
                                }
                            }
                        }
                        ReferralManager.wikipediaRegex.matches(query) -> {
                            // Searches here are keyed on the search parameter, and amazon ones
                            // below on k.
                            if (Uri.parse(query).getQueryParameter("search") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "wikipedia")
                                appsflyerLogger.search("wikipedia")
                            }
                        }
                        ReferralManager.youtubeRegex.matches(query) -> {
                            if (Uri.parse(query).getQueryParameter("q") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "youtube")
                                appsflyerLogger.search("youtube")
                            }
                        }
                        ReferralManager.amazonRegex.matches(query) -> {
                            if (Uri.parse(query).getQueryParameter("k") != null) {
                                searchQueryMadeEventLogger.sendSearchQueryMadeEvent("search_engine", "amazon")
                                appsflyerLogger.search("amazon")
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                // Catches failures such as getQueryParameter throwing
                // UnsupportedOperationException for non-hierarchical URIs like mailto:; a null
                // exception message shows up as the text null before the URL.
                remoteLogger.log(exception.message + " --> url: $query")
            }
        }
    }
}
