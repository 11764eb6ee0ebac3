package com.caltarex.di

import com.caltarex.common.VersionType

/**
 * Build-time values exposed to modules without access to BuildConfig.
 */
interface BuildConfigInfoProvider {
    val applicationId: String
    val versionName: String
    val versionCode: Int
    val versionType: VersionType
    val amplitudeStore: String
    val isChineseStoreBuild: Boolean
    val mainActivityQualifierName: String
    val appIconResId: Int
}
