/*
 * Room row for one cached tile in the tiles table, keyed by id; it has no closable column, and img
 * may be null.
 */
package com.caltarex.speeddial.headerview.tiles.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tiles")
class TileEntity(
    @PrimaryKey
    var id: Long = 0,
    var url: String = "",
    var type: String = "info", //ad or info
    var img: String? = null,

    @ColumnInfo(name = "is_modal")
    var isModal: Boolean = false
)
