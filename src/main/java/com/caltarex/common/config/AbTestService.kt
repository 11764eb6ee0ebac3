/*
 * Fetches A/B test settings for a country through Retrofit as an RxJava Single, with the os query
 * defaulting to android. Because the path starts with a slash, Retrofit resolves it from the host
 * root rather than under the base URL's path.
 */
package com.caltarex.common.config

import com.caltarex.common.config.data.AbTestInfo
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface AbTestService {
    @GET("/v1/abtest")
    fun getAbTestConfiguration(@Query("countryCode") countryCode: String, @Query("os") os: String = "android"): Single<AbTestInfo>
}
