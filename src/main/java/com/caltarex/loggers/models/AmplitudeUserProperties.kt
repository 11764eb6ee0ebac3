/*
 * Defines the top-level analytics user-property object, which Gson turns into JSON using the
 * annotated key names. Settings, premium, referral, VPN, in-app and counters are nested objects
 * that serialize as sub-objects under their own keys once set. Most values are strings, so whoever
 * fills the object decides how counts and flags are formatted as text.
 */
package com.caltarex.loggers.models

import com.google.gson.annotations.SerializedName

class AmplitudeUserProperties {
    /**
     * Changing a SerializedName string changes the JSON key that is produced, while the Kotlin
     * property name can change without effect on the output.
     */
    @SerializedName("dlFiles")
    var filesCount: String? = null

    /**
     * Ints like this default to 0 and are always written, unlike the nullable strings, which
     * default Gson output skips while they are null.
     */
    @SerializedName("dlFailCount")
    var failedDownloadsCount = 0

    @SerializedName("dlFolders")
    var foldersCount: String? = null

    @SerializedName("Settings")
    var settings: AmplitudeUserSettingsProperties? = null

    @SerializedName("Premium")
    var premium: AmplitudeUserPremiumProperties? = null

    @SerializedName("Referral")
    var referralProperties: ReferralUserProperties? = null

    @SerializedName("VPN")
    var vpn: AmplitudeUserVpnProperties? = null

    /**
     * The Kotlin name inApp maps to the key No ads in-app, so search the annotation, not the field
     * name, when matching output keys.
     */
    @SerializedName("No ads in-app")
    var inApp: AmplitudeUserInAppProperties? = null

    /**
     * The count and the list are separate fields, and nothing here keeps the amount equal to the
     * number of entries in the list.
     */
    @SerializedName("Active categories amount")
    var activeCategoriesAmount = 0

    @SerializedName("Active categories list")
    var activeCategoriesList: String? = null

    @SerializedName("News clicked")
    var newsClicked = 0

    @SerializedName("SpeedDial Favorites Count")
    var speedDialFavoritesCount = 0

    @SerializedName("User counters")
    var userCounters: AmplitudeUserStatisticsProperties? = null

    @SerializedName("Country")
    var country: String? = null

    @SerializedName("Country code")
    var countryCode: String? = null

    @SerializedName("LanguageName")
    var languageName: String? = null

    @SerializedName("UserDownloadsViewType")
    var fileManagerViewType: String? = null

    @SerializedName("FrequentlyVisited")
    var frequentlyVisited: String? = null

    @SerializedName("Show speed dial on start")
    var showSpeedDialOnStart: String? = null

    @SerializedName("VpnProvider")
    var vpnProvider: String? = null

    @SerializedName("Session Count")
    var sessionCount: String? = null

    @SerializedName("store")
    var store: String? = null

    @SerializedName("abis")
    var abis: String? = null

    @SerializedName("haveshortcut")
    var haveShortcut: String? = null

    @SerializedName("defbrowser")
    var isDefaultBrowser: String? = null

    @SerializedName("DeviceType")
    var deviceType: String? = null

    @SerializedName("SpeedDialTheme")
    var speedDialTheme: String? = null

    @SerializedName("NewIntroGroup")
    var newIntroGroup: String? = null

    @SerializedName("SearchEngine")
    var searchEngine: String? = null

    @SerializedName("NormalTabsCount")
    var normalTabsCount: String? = null

    @SerializedName("PrivateTabsCount")
    var privateTabsCount: String? = null

    @SerializedName("VPN Type")
    var vpnType: String? = null

    @SerializedName("XSOURCE")
    var xSource: String? = null

    @SerializedName("pid")
    var pid: String? = null

    @SerializedName("DeviceId")
    var deviceId: String? = null

    @SerializedName("InstallReferrer")
    var installReferrer: String? = null

    @SerializedName("dlCount")
    var downloadsCount: String? = null

    /**
     * These two have non-null string defaults, so both keys appear in every serialized object;
     * vpnEnabled holds "false" as text, not as a boolean.
     */
    @SerializedName("VPN enabled")
    var vpnEnabled = "false"

    @SerializedName("versionType")
    var versionType = "android"
}
