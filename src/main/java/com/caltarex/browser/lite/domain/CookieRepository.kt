package com.caltarex.browser.lite.domain

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltarex.browser.lite.bromium.implementations.cookie.CookieEntity

/**
 * Room DAO over `cookies`: the WebView's cookies kept per mode (normal or private).
 */
@Dao
interface CookieRepository {
    @Query("SELECT * FROM cookies WHERE is_private = :isPrivate")
    fun getCookies(isPrivate: Boolean): List<CookieEntity>

    /**
     * A row with the same (name, is_private) replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(cookies: List<@JvmSuppressWildcards CookieEntity>)

    @Query("DELETE FROM cookies WHERE is_private = :isPrivate")
    fun deleteByPrivacy(isPrivate: Boolean)

    @Query("DELETE FROM cookies")
    fun deleteAll()
}
