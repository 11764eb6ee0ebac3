/*
 * Gson body of the tiles endpoint: the list of tiles plus an offset string that may be null.
 */
package com.caltarex.speeddial.headerview.tiles.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TilesResponse {
    @Expose
    @SerializedName("tiles")
    var tiles: List<Tile> = listOf()

    @Expose
    @SerializedName("offset")
    var offset: String? = ""
}
