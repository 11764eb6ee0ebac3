/*
 * Room entity for the trusted_websites table, keyed by its only column, host. Equality and hashing
 * use host alone, so instances with the same host are equal.
 */
package com.caltarex.privacysetttings.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "trusted_websites")
class TrustedWebsiteEntity(
    @PrimaryKey @ColumnInfo(name = "host") var host: String = "",
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrustedWebsiteEntity

        if (host != other.host) return false

        return true
    }

    override fun hashCode(): Int {
        return host.hashCode()
    }
}
