/*
 * Top-level Gson model of the remote config. It groups version info, events, VPN, cast,
 * speed-dial, page-ad and search settings, and each group keeps its defaults when its key is
 * missing. p and v each pass two string resources and a fixed encoded part to VUtils.fondue, and
 * differ only in that part.
 */
package com.caltarex.common.config.data

import android.content.Context
import com.caltarex.common.R
import com.caltarex.common.config.VUtils
import com.google.gson.annotations.SerializedName
import java.util.Collections

class BaseConfig {

    /**
     * Keyed by the server's own strings. It stays an empty map when versionConfigs is absent, but
     * an explicit JSON null sets it to null despite the non-null type.
     */
    @SerializedName("versionConfigs")
    var versions: Map<String, VersionConfig> = Collections.emptyMap()

    /**
     * Declared as val, but Gson still replaces these nested objects by reflection when their keys
     * are present.
     */
    @SerializedName("events")
    val events = Events()

    @SerializedName("vpn")
    val vpnConfig = VpnConfig()

    @SerializedName("showShortcutPopup")
    var showShortcutPopup = true

    @SerializedName("showDefaultBrowserPopup")
    var showDefaultBrowserPopup = true

    @SerializedName("cast")
    val castConfig = CastConfig()

    @SerializedName("speed_dial")
    val speedDialConfig = SpeedDialConfig()

    @SerializedName("pages_ad")
    val pagesAdConfig = PagesAdConfig()

    @SerializedName("searchSettings")
    val searchSettings = SearchSettingsConfig()

    /**
     * Needs a Context only for the two string resources; an exception from fondue's decoding
     * reaches the caller.
     */
    fun p(context: Context): String {
        return VUtils.fondue(
            context.getString(R.string.test7),
            context.getString(R.string.test9),
            getEncodedKeyPart1()
        )
    }

    fun v(context: Context): String {
        return VUtils.fondue(
            context.getString(R.string.test7),
            context.getString(R.string.test9),
            getEncodedKeyPart2()
        )
    }

    /**
     * Used by p as fondue's third argument, so changing it changes what p returns.
     */
    fun getEncodedKeyPart1(): String {
        return "WTJWRVYxazBPR2ROTVdKcWRESnJaUQ"
    }

    /**
     * Used by v as fondue's third argument, so changing it changes what v returns.
     */
    fun getEncodedKeyPart2(): String {
        return "Y21GVFRtcHVaRUZqWWpJM1VUZDJaUQ"
    }

}
