/*
 * Retrofit GET call for a country's speed-dial favorites, sent with os and countryCode query
 * parameters.
 */
package com.caltarex.speeddial.service

import com.caltarex.speeddial.favorites.FavoriteEntity
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SpeedDialService {
    @GET("v1/speed_dial")
    fun fetchFavorites(@Query("os") os: String, @Query("countryCode") code: String): Call<List<FavoriteEntity>>
}
