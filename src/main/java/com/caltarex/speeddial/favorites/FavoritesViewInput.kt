/*
 * Lets a host forward a done-button click to the favorites view.
 */
package com.caltarex.speeddial.favorites

interface FavoritesViewInput {
    fun onActionDoneButtonClick()
}
