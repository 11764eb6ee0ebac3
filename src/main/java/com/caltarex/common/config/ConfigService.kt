/*
 * Loads the remote BaseConfig for a country code through Retrofit. It returns a Call, so the
 * caller chooses between a blocking execute and an async enqueue.
 */
package com.caltarex.common.config

import com.caltarex.common.config.data.BaseConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigService {
    /**
     * Because os comes first and has a default, a Kotlin caller that wants the default must pass
     * countryCode by name.
     */
    @GET("v1/config")
    fun get(
        @Query("os") os: String = "android",
        @Query("countryCode") countryCode: String
    ): Call<BaseConfig>
}
