/*
 * Retrofit API that fetches initial bookmarks for an os, country code and version.
 */
package com.caltarex.bookmarks

import retrofit2.http.GET
import retrofit2.http.Query

interface BookmarksService {
    @GET("v1/initial_bookmarks")
    suspend fun get(
        @Query("os") os: String,
        @Query("countryCode") countryCode: String,
        @Query("version") version: String
    ): List<DefaultBookmark>
}
