package com.caltarex.browser.lite.di

import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.R
import com.caltarex.common.VersionType
import com.caltarex.di.BuildConfigInfoProvider
import com.ioc.Dependency

/**
 * The build's values, from this app's BuildConfig.
 */
@Dependency
fun provideBuildConfigInfoProvider(): BuildConfigInfoProvider = object : BuildConfigInfoProvider {
    override fun getApplicationId() = BuildConfig.APPLICATION_ID
    override fun getVersionName() = BuildConfig.VERSION_NAME
    override fun getVersionCode() = BuildConfig.VERSION_CODE
    override fun getVersionType() = VersionType.values().first { it.type == BuildConfig.VersionType }
    override fun getAmplitudeStore() = BuildConfig.AmplitudeStore
    override fun isChineseStoreBuild() = BuildConfig.IsChineseStore
    override fun getMainActivityQualifierName() = "com.caltarex.browser.lite.presentation.main.MainActivity"
    override fun getAppIconResId() = R.drawable.ic_launcher
}
