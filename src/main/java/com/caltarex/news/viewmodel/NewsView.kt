/*
 * Screen callbacks for loading, error, empty and placeholder states, full or appended news lists,
 * and single-item updates by adapter position.
 */
package com.caltarex.news.viewmodel

import com.caltarex.rendererrecyclerview.ItemModel

interface NewsView {
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun showEmptyView(adModel: ItemModel?)
    fun showNews(news: List<ItemModel>)
    fun showMoreNews(news: List<ItemModel>)
    fun setItemAt(adapterPosition: Int, item: ItemModel)
    fun updateViewAt(adapterPosition: Int)
    fun showPlaceholders()
}
