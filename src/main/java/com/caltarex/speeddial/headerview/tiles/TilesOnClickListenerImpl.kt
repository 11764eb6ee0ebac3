/*
 * Routes a tapped tile: a modal tile first asks whether the browser is the default and opens a
 * modal with that flag added to its URL, while any other tile goes straight to the item click
 * handler.
 */
package com.caltarex.speeddial.headerview.tiles

import android.net.Uri
import com.caltarex.speeddial.headerview.tiles.models.Tile

class TilesOnClickListenerImpl(
    private val openModalWindowForTile: (url: String) -> Unit,
    private val processItemClick: (String) -> Unit,
    private val checkDefaultBrowser: (checkDefaultCallback: (isDefault: Boolean) -> Unit) -> Unit
) : TilesOnClickListener {
    override fun onTileClicked(tile: Tile) {
        if (tile.isModal) {
            checkDefaultBrowser {
                openModalWindowForTile(appendIsDefaultParam(tile.url, it))
            }
        } else {
            processItemClick(tile.url)
        }
    }

    /**
     * Joins is_default=1 or 0 with & if the URL already has a query, else with ?; for example,
     * a.com/x?y=2 becomes a.com/x?y=2&is_default=1.
     */
    private fun appendIsDefaultParam(url: String, isDefault: Boolean): String {
        val uri = Uri.parse(url)
        val query = "is_default=${if (isDefault) 1 else 0}"

        return if (uri.query != null) {
            "$url&$query"
        } else {
            "$url?$query"
        }
    }
}
