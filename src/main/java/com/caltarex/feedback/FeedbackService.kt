/*
 * Declares the Retrofit call that posts a feedback form to v1/feedbackdata as URL-encoded fields.
 * The call suspends until the request finishes and returns no body.
 */
package com.caltarex.feedback

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FeedbackService {
    /**
     * Each parameter becomes one form field under the name in its annotation. Platform is the only
     * parameter with a default, so callers may leave it out by naming premium.
     */
    @FormUrlEncoded
    @POST("v1/feedbackdata")
    suspend fun sendUserFeedback(
            @Field("tickettypeid") feedbackTypeId: String,
            @Field("subject") subject: String,
            @Field("fullname") name: String,
            @Field("email") email: String,
            @Field("country") userCountry: String,
            @Field("language") userLanguage: String,
            @Field("contents") feedback: String,
            @Field("version") applicationVersion: String,
            @Field("iosversion") androidVersion: String,
            @Field("devicetype") deviceModelName: String,
            @Field("device_id") amplitudeDeviceId: String,
            @Field("platform") platform: String = "androidvpn",
            @Field("premium") premium: String
    )
}
