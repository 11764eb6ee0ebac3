/*
 * Builds a frequently visited tile from history, using the url as icon and empty strings for
 * nulls.
 */
@file:JvmName("FavoriteEntityKt")

package com.caltarex.speeddial.favorites

fun fromHistory(url: String?, title: String?, id: Long): FavoriteEntity {
    val entity = FavoriteEntity(url ?: "", title ?: "", url ?: "")
    entity.id = id
    entity.isFrequentlyVisited = true
    return entity
}
