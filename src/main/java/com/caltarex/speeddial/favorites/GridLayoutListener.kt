/*
 * Grid events: delete, click, reorder, promoting a frequently visited item, spans ready.
 */
package com.caltarex.speeddial.favorites

interface GridLayoutListener {
    fun onItemDelete(model: FavoriteEntity)

    fun onItemClick(model: FavoriteEntity)

    fun onItemMoved(items: List<FavoriteEntity>)

    fun onFrequentlyMovedToFavorites(item: FavoriteEntity)

    fun onSpanCountCalculated()
}
