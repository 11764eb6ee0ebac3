/*
 * Makes a list item model for an ad from an ad unit id.
 */
package com.caltarex.news.provider

import com.caltarex.rendererrecyclerview.ItemModel

interface MoPubAdModelFactory {
    fun creteMoPubAdModel(adUnitId: String): ItemModel
}
