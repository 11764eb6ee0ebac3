/*
 * Item kinds for the speed dial list: news layouts, native ads, progress and attribution.
 */
package com.caltarex.common

enum class SpeedDialModelType {

    BIG_NEWS_ITEM,
    SMALL_NEWS_ITEM,
    CAROUSEL_NEWS_ITEM,
    PROGRESS,
    TABOOLA_NATIVE_AD,
    DOUBLE_TABOOLA_NATIVE_AD,
    MO_PUB_NATIVE_AD,
    POWERED_BY_NEWS_PROVIDER
}
