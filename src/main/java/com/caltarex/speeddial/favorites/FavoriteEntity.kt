/*
 * Describes one speed dial tile as a Room row in the speed_dial table and as a Gson object with
 * snake_case keys. Stored columns hold the link, title, icons, ad data, placement and
 * deleted/folder flags. @Ignore fields carry list-only state such as section headers, the add
 * button tile and frequently visited entries. Room builds rows through the no-argument constructor
 * and setters; the secondary constructors are for creating tiles in code.
 */
package com.caltarex.speeddial.favorites

import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Because url is unique, a REPLACE insert with an existing url overwrites that row instead of
 * adding a second one.
 */
@Entity(tableName = "speed_dial",
        indices = [(Index(value = ["url"], unique = true, name = "index_speed_dial_url"))])
class FavoriteEntity() {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    // The JSON key and column name differ, so Gson and Room each map this field separately.
    @SerializedName("local_icon_url")
    @ColumnInfo(name = "icon_url")
    var iconUrl: String? = null

    @SerializedName("remote_icon_url")
    @ColumnInfo(name = "icon_url_remote")
    var remoteIconUrl: String? = null

    @SerializedName("url")
    @ColumnInfo(name = "url")
    lateinit var url: String

    @SerializedName("title")
    @ColumnInfo(name = "title")
    lateinit var title: String

    @SerializedName("advertise_key")
    @ColumnInfo(name = "advertise_key")
    var advertiseKey: String? = null

    @SerializedName("placement_index")
    @ColumnInfo(name = "placement_index")
    var position: Int = 0

    @SerializedName("is_advertise")
    @ColumnInfo(name = "is_advertise")
    var isAdvertise: Boolean = false

    @ColumnInfo(name = "is_deleted")
    var isDeleted: Boolean = false

    @ColumnInfo(name = "is_folder")
    var isFolder: Boolean = false

    // @Ignore fields are not stored, so rows read from the database always carry their defaults.
    @Ignore
    var isHeader = false //used for sections headers

    @Ignore
    var isFrequentlyVisitedHeader = false

    @Ignore
    var isFrequentlyVisited = false

    val isHeaderItem get() = isHeader || isFrequentlyVisitedHeader

    @Ignore
    var isAddNewFavoriteButton = false

    @Ignore
    var host: String? = null

    @Ignore
    var isDraggable: Boolean = true

    val hostUrl: String
        get() {
            return try {
                Uri.parse(url)?.host ?: ""
            } catch (e: Throwable) {
                ""
            }
        }

    @Ignore
    constructor(url: String, title: String, isDeleted: Boolean = false, position: Int = 0) : this() {
        this.url = url
        this.title = title
        this.isDeleted = isDeleted
        this.position = position
    }

    // Its String third parameter keeps this overload apart from the one taking isDeleted.
    @Ignore
    constructor(url: String, title: String, iconUrl: String, position: Int = 0) : this() {
        this.url = url
        this.title = title
        this.iconUrl = iconUrl
        this.position = position
    }

    override fun toString(): String {
        return "FavoriteModel(" +
                "iconUrl=$iconUrl, " +
                "remoteIconUrl=$remoteIconUrl, " +
                "url='$url', " +
                "title='$title')"
    }

}
