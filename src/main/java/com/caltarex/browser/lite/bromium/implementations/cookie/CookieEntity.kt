package com.caltarex.browser.lite.bromium.implementations.cookie

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique (name, is_private) index lets the same cookie name exist once in normal and once in
 * private storage; a second row with the same pair violates the index.
 */
@Entity(
    tableName = "cookies",
    indices = [
        Index(value = ["name", "is_private"], unique = true),
        Index(value = ["is_private"])
    ]
)
open class CookieEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @ColumnInfo(name = "name")
    lateinit var name: String

    @ColumnInfo(name = "value")
    var value: String? = null

    @ColumnInfo(name = "is_private")
    var isPrivate: Boolean = false

    constructor()

    @Ignore
    constructor(name: String, value: String?, isPrivate: Boolean) : this() {
        this.name = name
        this.value = value
        this.isPrivate = isPrivate
    }

    override fun toString(): String {
        return "CookieEntity(id=$id, name='$name', value=$value, isPrivate=$isPrivate)"
    }
}
