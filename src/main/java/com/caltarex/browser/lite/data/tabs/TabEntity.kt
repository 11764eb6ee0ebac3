/*
 * Maps one saved tab to a row of the Room table tabs. The index on is_private serves queries that
 * separate private from normal tabs. UserAgentConverter turns userAgentType to and from a column
 * value.
 */
package com.caltarex.browser.lite.data.tabs

import android.os.Bundle
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.caltarex.browser.lite.bromium.implementations.emptyByteArray
import com.caltarex.browser.lite.services.UserAgentType

@Entity(
    tableName = "tabs",
    indices = [
        Index(value = ["is_private"], name = "index_tabs_is_private"),
    ]
)
@TypeConverters(UserAgentConverter::class)
class TabEntity(
    @PrimaryKey
    var id: Long = 0,
    var title: String? = null,
    var url: String? = null,
    @ColumnInfo(name = "is_popup")
    var isPopup: Boolean = false,
    @ColumnInfo(name = "is_private")
    var isPrivate: Boolean = false,
    @ColumnInfo(name = "suspended_title")
    var suspendedTitle: String? = null,
    @ColumnInfo(name = "suspended_url")
    var suspendedUrl: String? = null,
    var themeColor: Int = 0,
    var userAgentType: UserAgentType,
    var placementIndex: Int = 0,
) {
    @Ignore
    var webViewState: Bundle? = null

    @Ignore
    var screenShotBlob: ByteArray? = emptyByteArray
}
