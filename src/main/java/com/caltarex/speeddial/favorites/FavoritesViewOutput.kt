/*
 * Callbacks from the favorites grid to its host about drag mode and the done button.
 */
package com.caltarex.speeddial.favorites

interface FavoritesViewOutput {
    fun onDragModeChanged(isInDragMode: Boolean)
    fun setActionDoneButtonVisible()
    fun clickOnActionDoneButton()
}
