/*
 * Tile data that Gson fills from a tiles response. typeOfTile maps its raw type string to a
 * TileType, and the TileKt extensions copy a Tile to and from the Room TileEntity.
 */
package com.caltarex.speeddial.headerview.tiles.models

import com.caltarex.rendererrecyclerview.ItemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Tile : ItemModel {
    @Expose
    @SerializedName("id")
    var id: Long = 0

    @Expose
    @SerializedName("modal")
    var isModal = false

    @Expose
    @SerializedName("img")
    var img = ""

    @Expose
    @SerializedName("url")
    var url = ""

    @Expose
    @SerializedName("type")
    var tileType: String = ""

    @Expose
    @SerializedName("closable")
    var closable = true

    override val type: Int
        get() = 0

    /**
     * Only the exact string "ad" gives AD; any other value, including the empty default, gives
     * INFO.
     */
    val typeOfTile: TileType
        get() =
            if ("ad" == tileType)
                TileType.AD
            else
                TileType.INFO

    constructor() {
        // empty constructor for deserializing with Gson
    }

    /**
     * Parameter order differs from the field order: type comes before img.
     */
    constructor(id: Long, isModal: Boolean, url: String, type: String, img: String, closable: Boolean) {
        this.id = id
        this.isModal = isModal
        this.img = img
        this.tileType = type
        this.url = url
        this.closable = closable
    }
}
