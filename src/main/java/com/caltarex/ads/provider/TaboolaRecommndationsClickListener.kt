/*
 * Callback contract that reports a clicked recommendation by its item id.
 */
package com.caltarex.ads.provider

interface TaboolaRecommndationsClickListener {
    fun onTaboolaAdClicked(itemId: String)
}
