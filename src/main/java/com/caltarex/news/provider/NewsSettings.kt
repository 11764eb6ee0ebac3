package com.caltarex.news.provider

/**
 * Country code used for news requests.
 */
interface NewsSettings {
    var newsCountryCode: String
}
