/*
 * Callback interface invoked when the favorites edit state changes.
 */
package com.caltarex.di

interface FavoritesEditStateListener {
    fun onFavoritesEditStateChange()
}
