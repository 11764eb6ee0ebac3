/*
 * Placeholder tokens inside SearchEngine URL templates, replaced when requests are built.
 */
package com.caltarex.suggestions.search_engine

object SearchEngineConsts {
    const val PLACEHOLDER_COUNTRY_CODE = "{country_code}"
    const val PLACEHOLDER_LANGUAGE = "{language_code}"
    const val PLACEHOLDER_SEARCH_QUERY = "{search}"
    const val YANDEX_DOMAIN = "{yandex_domain}"
}
