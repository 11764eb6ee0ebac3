/*
 * Fetches raw suggestion text from a search engine's suggestions endpoint over OkHttp. The URL
 * comes from the engine's template, with the encoded query, the Yandex domain and the language
 * substituted in. The request carries an Android User-Agent built from the browser version. The
 * response comes back as an unparsed string for a parse strategy to read, and null means an
 * unsuccessful response or a missing body.
 */
package com.caltarex.suggestions.search_engine

import com.caltarex.common.BrowserVersionProvider
import com.caltarex.common.android
import com.caltarex.common.extensions.encode
import com.caltarex.di.LanguageProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class SearchEngineApi(
    val localeHelper: LanguageProvider,
    val versionProvider: BrowserVersionProvider,
    interceptor: Interceptor? = null
) {

    /**
     * Both connecting and reading time out after 3 seconds; the interceptor is added only when one
     * is given.
     */
    private var httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .apply { interceptor?.let { addInterceptor(it) } }
        .build()

    private fun buildSuggestionsUrl(query: String, searchEngine: SearchEngine): String {
        val url = searchEngine.suggestionsUrl
        val encodedQuery = query.encode()
        var searchUrl = url.replace(SearchEngineConsts.PLACEHOLDER_SEARCH_QUERY, encodedQuery, false)
            .replace(SearchEngineConsts.YANDEX_DOMAIN, getYandexDomain(), false)
        // Only the primary subtag is used, so pt-BR becomes pt.
        val language = localeHelper.language().split("-").getOrNull(0) ?: "en"
        searchUrl = searchUrl.replace(SearchEngineConsts.PLACEHOLDER_LANGUAGE, language, false)
        return searchUrl
    }

    @Throws(IOException::class)
    fun makeSearch(query: String, searchEngine: SearchEngine): String? {
        val suggestionsUrl = buildSuggestionsUrl(query, searchEngine)

        val requestBuilder = Request.Builder()
            .addHeader("User-Agent", android(versionProvider.getVersion(), versionProvider.getVersionName()))
            .url(suggestionsUrl)

        // A timeout returns null just as an HTTP error does, but other IOExceptions reach the
        // caller; use closes the response on every path.
        return try {
            httpClient.newCall(requestBuilder.build()).execute().use { response ->
                if (!response.isSuccessful) return null
                response.body?.string()
            }
        } catch (e: SocketTimeoutException) {
            null
        }
    }

    /**
     * Builds the same URL inline and sends the same request, but does not catch
     * SocketTimeoutException, so timeouts reach the caller.
     */
    @Throws(IOException::class)
    fun testMakeSearch(query: String, searchEngine: SearchEngine): String? {
        var searchUrl = searchEngine.suggestionsUrl

        val encodedQuery = query.encode()
        searchUrl = searchUrl
            .replace(SearchEngineConsts.PLACEHOLDER_SEARCH_QUERY, encodedQuery, false)
            .replace(SearchEngineConsts.YANDEX_DOMAIN, getYandexDomain(), false)

        val language = localeHelper.language().split("-").getOrNull(0) ?: "en"
        searchUrl = searchUrl.replace(SearchEngineConsts.PLACEHOLDER_LANGUAGE, language, false)

        val requestBuilder = Request.Builder()
            .addHeader("User-Agent", android(versionProvider.getVersion(), versionProvider.getVersionName()))
            .url(searchUrl)
        httpClient.newCall(requestBuilder.build()).execute().use { response ->
            if (!response.isSuccessful) return null
            return response.body?.string()
        }
    }
}
