/*
 * This constant string is returned by FavoritesHeaderView's toString.
 */
package com.caltarex.speeddial.favorites

const val favoritesHeaderView = "FavoritesHeaderView"
