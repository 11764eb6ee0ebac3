/*
 * Receives taps on a tile's image and on its close button.
 */
package com.caltarex.speeddial.headerview.tiles

import com.caltarex.speeddial.headerview.tiles.models.Tile

interface TileClickListener {
    fun onTileClicked(tile: Tile)
    fun onCloseTileClicked(tile: Tile)
}
