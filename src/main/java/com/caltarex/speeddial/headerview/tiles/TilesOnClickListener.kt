/*
 * Handles a tile tap that reached the pager through the view model.
 */
package com.caltarex.speeddial.headerview.tiles

import com.caltarex.speeddial.headerview.tiles.models.Tile

interface TilesOnClickListener {
    fun onTileClicked(tile: Tile)
}
