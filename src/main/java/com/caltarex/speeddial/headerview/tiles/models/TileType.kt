/*
 * Kind of tile derived from Tile.tileType: either an ad or an info tile.
 */
package com.caltarex.speeddial.headerview.tiles.models

enum class TileType {
    INFO,
    AD
}
