/*
 * Fixed text labels naming which screen or feature led to a subscription purchase prompt, with
 * TRIGGER_UNKNOWN as the catch-all; editing a string changes the value every user of it sees.
 */
package com.caltarex.common

const val TRIGGER_FEED_SETTINGS_REMOVE_ADS = "Feed settings: no ads"
const val TRIGGER_SPEED_DIAL_REMOVE_ADS = "Speed dial: remove ads"
const val TRIGGER_SETTINGS_REMOVE_ADS = "Aloha Settings: remove ads"
const val TRIGGER_PREMIUM_THEME = "Premium theme"
const val TRIGGER_UNZIP = "UnZip"
const val TRIGGER_ZIP = "Zip"
const val TRIGGER_WIFI_FILE_SHARING = "Wifi file sharing"
const val TRIGGER_VPN_PHONE_WIDE = "VPN phone wide"
const val TRIGGER_VPN_AUTO_START = "VPN Auto start"
const val TRIGGER_PREMIUM_SETTINGS_ITEM = "Premium settings item"
const val TRIGGER_VPN_PREMIUM_SERVER_COUNTRY = "VPN premium server country"
const val TRIGGER_UNKNOWN = "Unknown"
