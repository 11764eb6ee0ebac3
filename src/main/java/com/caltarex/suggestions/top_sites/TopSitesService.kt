/*
 * Retrofit endpoint that fetches the top-sites reply from v1/topurl, relative to the configured
 * base URL.
 */
package com.caltarex.suggestions.top_sites

import retrofit2.Call
import retrofit2.http.GET

interface TopSitesService {

    @GET("v1/topurl")
    fun getTopSites(): Call<TopSitesResponse>
}
