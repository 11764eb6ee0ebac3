/*
 * Retrofit endpoint that returns the raw trending-search body for a country code, with the os
 * parameter defaulting to android.
 */
package com.caltarex.suggestions.trending

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TrendingSearchesService {

    @GET("v1/trendsearch")
    fun getTrendingSearches(@Query("countryCode") countryCode: String, @Query("os") os: String = "android"): Call<ResponseBody>
}
