/*
 * Converts Tile to and from TileEntity; closable is not stored and comes back as true, and a null
 * img becomes an empty string.
 */
package com.caltarex.speeddial.headerview.tiles.models

fun Tile.toDbModel(): TileEntity {
    return TileEntity(id, url, tileType, img, isModal)
}

fun TileEntity.toTile(): Tile {
    return Tile(id = id,
        isModal = isModal,
        url = url,
        type = type,
        img = img ?: "",
        closable = true)
}
