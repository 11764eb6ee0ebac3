/*
 * Converts ad placements between comma-separated text and ints; non-numeric pieces are dropped, so
 * "1,x,3" gives [1, 3].
 */
@file:JvmName("NewsPreferencesKt")

package com.caltarex.news.utils

fun convertNewsAdPlacementsStringToList(placements: String): List<Int> {
    return placements.split(",").mapNotNull { it.toIntOrNull() }
}

fun convertNewsAdPlacementsToString(placements: List<Int>): String {
    return placements.joinToString(",")
}
