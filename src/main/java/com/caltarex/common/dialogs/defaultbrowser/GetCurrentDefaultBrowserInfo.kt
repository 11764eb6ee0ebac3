/*
 * Builds a DefaultsInfo from two PackageManager lookups per scheme. The lookups run on a new
 * thread for each execute call, and the result is delivered to onResult through runOnUiThread.
 */
package com.caltarex.common.dialogs.defaultbrowser

import android.content.pm.PackageManager
import com.caltarex.common.utils.runOnUiThread
import com.caltarex.di.BuildConfigInfoProvider

/**
 * Resolves the default handlers of http and https pages off the main thread and hands the result
 * to the callback on the main thread.
 */
class GetCurrentDefaultBrowserInfo(
        private val packageManager: PackageManager,
        private val ownPackageName: String,
        private val buildConfigInfoProvider: BuildConfigInfoProvider,
        private val onResult: (DefaultsInfo) -> Unit
) {

    fun execute() {
        Thread {
            // false resolves the http intents and true the https intents, matching the order of
            // the DefaultsInfo constructor.
            val defaultsInfo = DefaultsInfo(ownPackageName, resolve(false), resolve(true))
            runOnUiThread(Runnable { onResult(defaultsInfo) })
        }.start()
    }

    private fun resolve(isSecureScheme: Boolean): DefaultPackageInfo {
        val intentProvider = IntentProvider()
        // Each scheme is resolved twice, without and with the browsable category, because the two
        // lookups can name different packages.
        val withoutCategory = packageManager.resolveActivity(
                intentProvider.generateIntent(isSecureScheme, false, buildConfigInfoProvider),
                PackageManager.MATCH_DEFAULT_ONLY)
        val withCategory = packageManager.resolveActivity(
                intentProvider.generateIntent(isSecureScheme, true, buildConfigInfoProvider),
                PackageManager.MATCH_DEFAULT_ONLY)
        return DefaultPackageInfo(
                withoutCategory?.activityInfo?.packageName,
                withCategory?.activityInfo?.packageName
        ).apply {
            // The label comes from the lookup without the category, else from the one with it, and
            // is null when neither resolved.
            appName = (withoutCategory ?: withCategory)?.loadLabel(packageManager)?.toString()
        }
    }
}
