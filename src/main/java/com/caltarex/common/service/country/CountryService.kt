/*
 * Retrofit definition of a GET to v1/country returning one CountryResponse.
 */
package com.caltarex.common.service.country

import retrofit2.Call
import retrofit2.http.GET

interface CountryService {
    @GET("v1/country")
    fun get(): Call<CountryResponse>
}
