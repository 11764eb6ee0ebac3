/*
 * Frequently visited sites within a start–end range excluding given hosts, plus status marking.
 */
package com.caltarex.speeddial.favorites

interface HistoryToFavoritesRepositoryWrapper {
    fun frequentlyVisited(
        start: Long,
        end: Long,
        exceptionHosts: List<String>
    ): List<FavoriteEntity>

    fun markAsRemoved(id: Long)

    fun markAsPlacedToFavorites(url: String)
}
