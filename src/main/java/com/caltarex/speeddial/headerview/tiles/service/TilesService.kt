/*
 * Retrofit API for fetching speed dial tiles; each call returns a Call<TilesResponse> that the
 * caller must execute or enqueue.
 */
package com.caltarex.speeddial.headerview.tiles.service

import com.caltarex.speeddial.headerview.tiles.models.TilesResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TilesService {

    /**
     * Each element of ids becomes its own ids[] query parameter, so the empty default sends none;
     * premium is sent as an integer.
     */
    @GET("v1/speed_dial_tiles")
    fun getTiles(@Query("offset") offset: String,
                 @Query("ids[]") ids: List<String> = listOf(),
                 @Query("countryCode") country: String = "",
                 @Query("version") version: String,
                 @Query("os") os: String,
                 @Query("premium") hasPremium: Int,
                 @Query("language") language: String): Call<TilesResponse>
}
