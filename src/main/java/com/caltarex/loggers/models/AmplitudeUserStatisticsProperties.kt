/*
 * Carries user counters as constructor properties. Each defaults to zero and is named by its JSON
 * key, so an instance built with no arguments reports every count as zero.
 */
package com.caltarex.loggers.models

import com.google.gson.annotations.SerializedName

class AmplitudeUserStatisticsProperties(
    @SerializedName("Popups Blocked") var popupsBlockedCount: Int = 0,
    @SerializedName("Http Warning") var httpWarning: Int = 0,
    @SerializedName("Http Resource Locked") var httpResourceLockedCount: Int = 0,
    @SerializedName("Real Ip Hidden") var realIpHiddenCount: Int = 0,
    @SerializedName("Http To Https Upgrade") var httpToHttpsUpgradeCount: Int = 0,
    @SerializedName("Ad Block") var adBlockCount: Int = 0,
    @SerializedName("Trackers Blocked") var trackersBlockedCount: Long = 0,
    @SerializedName("Data Saved Bytes") var dataSavedBytesCount: Long = 0,
    @SerializedName("Time Saved Seconds") var timeSavedSecondsCount: Long = 0,
    @SerializedName("Wrong Passcode Entered") var wrongPasscodeEnteredCount: Int = 0
)
