package com.caltarex.speeddial.favorites

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The default animations without the change cross-fade, so rebinding a cell does not flash it.
 */
class FavoritesItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
