/*
 * Plain string identifiers, each naming a point in the app from which a VPN action can start, plus
 * a value for an unknown origin.
 */
package com.caltarex.vpncore.util

const val VPN_TRIGGER_UNKNOWN = "unknown"
const val VPN_TRIGGER_LONG_TAP_DIALOG = "vpnPopup"
const val VPN_TRIGGER_VPN_ERROR_RETRY = "vpnErrorDialogRetry"
const val VPN_TRIGGER_NO_INTERNET_RETRY = "noInternetDialogRetry"
const val VPN_TRIGGER_SETTINGS = "settings"
const val VPN_TRIGGER_ADDRESS_BAR = "addressBar"
const val VPN_TRIGGER_RESUME_SAFE_DOWNLOAD = "resumeSafeDownloadDialog"
