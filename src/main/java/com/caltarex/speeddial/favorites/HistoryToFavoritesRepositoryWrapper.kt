package com.caltarex.speeddial.favorites

/**
 * History queries for frequently visited entries and marking them removed or moved to favorites.
 */
interface HistoryToFavoritesRepositoryWrapper {
    fun frequentlyVisited(
        start: Long,
        end: Long,
        exceptionHosts: MutableList<String>
    ): MutableList<FavoriteEntity>

    fun markAsRemoved(id: Long)

    fun markAsPlacedToFavorites(url: String)
}
