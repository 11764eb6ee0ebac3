/*
 * Lists the supported search engines. Each has an identifier, a label, a results URL template, a
 * suggestions URL template, two icon resources and the class that parses its suggestion responses.
 * SearchEngineApi fills in the suggestions template, and ParseStrategyFactory instantiates the
 * parse class. Preferences store an engine by ordinal, so the order of the constants is part of
 * persisted state: inserting or reordering entries changes which engine a saved value means.
 */
package com.caltarex.suggestions.search_engine

import com.caltarex.suggestions.R
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.AmazonStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.BaiduStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.BingStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.DuckDuckGoStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.GoogleStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.SearchEngineSuggestionsParseStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.WikipediaStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.YahooStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.YandexStrategy
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.YoutubeStrategy
import kotlin.reflect.KClass

/**
 * searchUrl takes the query through %s, while suggestionsUrl uses the {search}, {language_code}
 * and {yandex_domain} placeholders from SearchEngineConsts, which SearchEngineApi replaces;
 * searchEngineName is a short key and displayName is the label.
 */
enum class SearchEngine constructor(
    val searchEngineName: String, val displayName: String, val searchUrl: String,
    val suggestionsUrl: String,
    val smallIconResId: Int,
    val bigIconResId: Int,
    val suggestionsParseStrategy: KClass<out SearchEngineSuggestionsParseStrategy>
) {
    /**
     * SearchEngineApi only fills suggestionsUrl, so it leaves the {language_code} in searchUrl as
     * it is.
     */
    GOOGLE(
        searchEngineName = "google",
        displayName = "Google",
        searchUrl = "https://www.google.com/search?q=%s&hl={language_code}",
        suggestionsUrl = "https://suggestqueries.google.com/complete/search?client=firefox&q={search}",
        smallIconResId = R.drawable.ic_search_system_google_small,
        bigIconResId = R.drawable.ic_search_system_google_big,
        suggestionsParseStrategy = GoogleStrategy::class
    ),

    YAHOO(
        "yahoo", "Yahoo", "https://search.yahoo.com/search/?p=%s&ei=UTF-8",
        "https://search.yahoo.com/sugg/gossip/gossip-us-ura/?output=sd1&command={search}",
        R.drawable.ic_search_system_yahoo_small,
        R.drawable.ic_search_system_yahoo_big,
        YahooStrategy::class
    ),

    BING(
        "bing", "Bing", "https://www.bing.com/search?q=%s",
        "https://api.bing.com/osjson.aspx?query={search}",
        R.drawable.ic_search_system_bing_small,
        R.drawable.ic_search_system_bing_big,
        BingStrategy::class
    ),

    DUCKDUCKGO(
        "duckDuck", "DuckDuckGo", "https://duckduckgo.com/?q=%s",
        "https://ac.duckduckgo.com/ac/?q={search}",
        R.drawable.ic_search_system_duckduck_small,
        R.drawable.ic_search_system_duckduck_big,
        DuckDuckGoStrategy::class
    ),

    /**
     * Both templates contain {yandex_domain}; in suggestionsUrl it is replaced with the result of
     * getYandexDomain() before the request is sent.
     */
    YANDEX(
        "yandex", "Yandex", "https://m.yandex{yandex_domain}/search?text=%s",
        "https://suggest.yandex{yandex_domain}/suggest-ff.cgi?part={search}",
        R.drawable.ic_search_system_yandex_small,
        R.drawable.ic_search_system_yandex_big,
        YandexStrategy::class
    ),

    BAIDU(
        "baidu", "Baidu", "https://m.baidu.com/s?word=%s",
        "http://unionsug.baidu.com/su?wd={search}&cb=",
        R.drawable.ic_search_system_baidu_small,
        R.drawable.ic_search_system_baidu_big,
        BaiduStrategy::class
    ),

    /**
     * YAHOO_JAPAN takes its suggestions from the same endpoint and GoogleStrategy as GOOGLE, so
     * the two share one cached strategy instance.
     */
    YAHOO_JAPAN(
        "yahoo_jp", "Yahoo Japan", "https://search.yahoo.co.jp/search?&ei=UTF-8&p=%s",
        "http://suggestqueries.google.com/complete/search?client=firefox&q={search}",
        R.drawable.ic_search_system_yahoo_jp_small,
        R.drawable.ic_search_system_yahoo_jp_big,
        GoogleStrategy::class
    ),

    /**
     * The language code goes into the host name; SearchEngineApi fills it in suggestionsUrl with
     * the primary language subtag, for example en from en-US.
     */
    WIKIPEDIA(
        "wikipedia", "Wikipedia", "https://{language_code}.m.wikipedia.org/w/index.php?search=%s",
        "https://{language_code}.wikipedia.org/w/api.php?action=query&format=json&generator=prefixsearch&gpssearch={search}",
        R.drawable.ic_search_system_wikipedia_small,
        R.drawable.ic_search_system_wikipedia_big,
        WikipediaStrategy::class
    ),

    /**
     * Uses the same suggestion host as GOOGLE but different query parameters, and YoutubeStrategy
     * parses the response instead of GoogleStrategy.
     */
    YOUTUBE(
        "youtube", "Youtube", "https://m.youtube.com/results?q=%s",
        "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&hjson=t&q={search}",
        R.drawable.ic_search_system_youtube_small,
        R.drawable.ic_search_system_youtube_big,
        YoutubeStrategy::class
    ),

    AMAZON(
        "amazon", "Amazon", "https://www.amazon.com/gp/aw/s/ref=is_s?k=%s",
        "https://completion.amazon.com/search/complete?method=completion&q={search}&search-alias=aps&mkt=1",
        R.drawable.ic_search_system_amazone_small,
        R.drawable.ic_search_system_amazone_big,
        AmazonStrategy::class
    ),

    /**
     * ALOHA has a private-search label but borrows GOOGLE's suggestions endpoint and strategy; its
     * searchUrl also contains {country_code}, which SearchEngineApi never replaces.
     */
    ALOHA(
        "aloha", "Private search", "https://alohafind.com/search/?q=%s&gl={country_code}",
        "https://suggestqueries.google.com/complete/search?client=firefox&q={search}",
        R.drawable.ic_search_system_aloha_small,
        R.drawable.ic_search_system_aloha_big,
        GoogleStrategy::class
    )
}
