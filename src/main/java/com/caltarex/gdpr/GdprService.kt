/*
 * Declares the Retrofit POST that sends a form-encoded GDPR data removal request, with os
 * defaulting to "android".
 */
package com.caltarex.gdpr

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GdprService {

    @POST("v1/gdpr_request")
    @FormUrlEncoded
    suspend fun sendGdprDataRemovalRequest(
        @Field("os") os: String = "android",
        @Field("deviceId") deviceId: String?,
        @Field("advertisingId") advertisingId: String?
    ): Response<ResponseBody>
}
