/*
 * Retrofit endpoint that fetches the blocked-pages list, with the os query defaulting to android.
 */
package com.caltarex.ads.provider

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BlockedAdPagesService {
    @GET("v1/blocked_ad_pages")
    fun getBlockedAdPages(@Query("os") os: String = "android"): Call<BlockedAdPagesResponse>
}
