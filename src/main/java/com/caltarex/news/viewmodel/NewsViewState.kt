/*
 * Closed set of news screen states: the cases without data are singleton objects, while the empty,
 * loaded and more-news states carry an optional ad or an item list.
 */
package com.caltarex.news.viewmodel

import com.caltarex.rendererrecyclerview.ItemModel

sealed class NewsViewState {
    object LoadingNewsState : NewsViewState()
    object LoadingMoreNewsState : NewsViewState()
    class EmptyNewsState(val emptyViewAd: ItemModel?) : NewsViewState()
    object ErrorNewsState : NewsViewState()
    class LoadedNewsState(val news: List<ItemModel>) : NewsViewState()
    class MoreNewsState(val news: List<ItemModel>) : NewsViewState()
    object AllNewsLoadedState : NewsViewState()
}
