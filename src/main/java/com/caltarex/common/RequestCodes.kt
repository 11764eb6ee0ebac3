/*
 * Request codes used to match activity or permission results to their requests; all values are
 * distinct, and a new code must not reuse one of them.
 */
package com.caltarex.common

const val ON_CLOSE_VIDEO_ACTIVITY_REQUEST_CODE = 10
const val START_CARDBOARD_FROM_DOWNLOADS_PLAYER_ACTIVITY_REQUEST_CODE = 11
const val NO_ADS_PURCHASE_REQUEST_CODE = 12
const val PICK_IMAGE_REQUEST_CODE = 13
const val START_CARDBOARD_FROM_WEB_PLAYER_ACTIVITY_REQUEST_CODE = 14
const val GET_BOOKMARKS_FILE_REQUEST_CODE = 16
const val CHECK_ALOHA_VPN_SUBSCRIPTION_REQUEST_CODE = 17
const val GET_FILE_FOR_UPLOAD_REQUEST_CODE = 18
const val APP_UPDATE_REQUEST_CODE = 19
const val VPN_PERMISSION_REQUEST_CODE = 0x8F
const val QR_CODE_ACTIVITY_REQUEST_CODE = 0x3ff
