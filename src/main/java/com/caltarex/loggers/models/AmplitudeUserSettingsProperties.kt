/*
 * Holds a user's settings as nullable strings, each given its spaced JSON key by Gson's
 * SerializedName; any field not assigned stays null.
 */
package com.caltarex.loggers.models

import com.google.gson.annotations.SerializedName

class AmplitudeUserSettingsProperties {
    /**
     * Every value is typed as a string rather than a boolean, so callers decide what text is
     * recorded for each setting.
     */
    @SerializedName("Suggest music download")
    var suggestMusicDownload: String? = null

    @SerializedName("Start VR automatically")
    var startVrAutomatically: String? = null

    @SerializedName("Use Aloha web video player")
    var useAlohaWebVideoPlayer: String? = null

    @SerializedName("Play video in background")
    var playVideoInBackground: String? = null

    @SerializedName("Save media progress")
    var saveMediaProgress: String? = null

    @SerializedName("Show media progress")
    var showMediaProgress: String? = null

    @SerializedName("HTTPS everywhere enabled")
    var httpsEverywhereEnabled: String? = null

    @SerializedName("Block HTTP requests enabled")
    var blockHttpEnabled: String? = null

    @SerializedName("Do not track enabled")
    var doNotTrackEnabled: String? = null
}
