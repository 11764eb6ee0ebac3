/*
 * Finds which packages handle http and https links and guides the user toward making this app the
 * default for both. The check runs through GetCurrentDefaultBrowserInfo, whose execute() passes
 * its result to a callback. setupDefaultBrowser either records the default state in
 * DefaultBrowserSettings or passes the result to handleDefaultsInfo. That method picks one action
 * on the DefaultSetupCallback: offer to reset another browser's defaults, confirm a finished
 * reset, or launch the intent from IntentProvider. A preference flag is set before the user is
 * sent to system settings, so the next check can tell that a reset just happened.
 */
package com.caltarex.common.dialogs.defaultbrowser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.DefaultBrowserSettings
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.LocalizedApplicationContextProvider

class DefaultBrowserHelper(
        val preferences: AlohaBrowserPreferences,
        val contextProvider: LocalizedApplicationContextProvider,
        private val buildConfigInfoProvider: BuildConfigInfoProvider,
        private val defaultBrowserSettings: DefaultBrowserSettings
) {

    /**
     * A default held by a package in this list never triggers the reset dialog.
     */
    private val systemPackageNames = arrayOf("com.huawei.android.internal.app", "android")

    fun getOwnPackageName(): String = contextProvider.context().packageName

    /**
     * Reports only isAllDefaults and changes no settings or preferences.
     */
    fun determineIfDefaultBrowser(defaultStateCallback: (isDefaultBrowser: Boolean) -> Unit) {
        GetCurrentDefaultBrowserInfo(
                contextProvider.context().packageManager,
                getOwnPackageName(),
                buildConfigInfoProvider) { defaultsInfo ->
            defaultStateCallback(defaultsInfo.isAllDefaults)
        }.execute()
    }

    fun setupDefaultBrowser(defaultSetupCallback: DefaultSetupCallback) {
        GetCurrentDefaultBrowserInfo(contextProvider.context().packageManager, getOwnPackageName(), buildConfigInfoProvider) { defaultsInfo ->
            if (defaultsInfo.isAllDefaults) {
                // This app already holds every checked default, so only the stored setting is
                // updated and no UI is shown.
                defaultBrowserSettings.setDefaultBrowser(true)
            } else {
                handleDefaultsInfo(defaultsInfo, defaultSetupCallback)
            }
        }.execute()
    }

    private fun handleDefaultsInfo(defaultsInfo: DefaultsInfo, defaultSetupCallback: DefaultSetupCallback) {
        val httpPackageName = defaultsInfo.httpPackageInfo.packageName
        val httpsPackageName = defaultsInfo.httpsPackageInfo.packageName

        // This app counts as the http default only if it is the resolved package and both the
        // with-category and the without-category checks hold; https below follows the same rule.
        val httpDefault = getOwnPackageName() == httpPackageName &&
                defaultsInfo.isDefaultForHttpWithCategory &&
                defaultsInfo.isDefaultForHttpWithoutCategory

        val httpsDefault = getOwnPackageName() == httpsPackageName &&
                defaultsInfo.isDefaultForHttpsWithCategory &&
                defaultsInfo.isDefaultForHttpsWithoutCategory

        // The order matters: a conflict on http is handled before https, and each call shows at
        // most one dialog. For example, if http resolves to another browser's package, the dialog
        // names that app and its action opens settings for that package.
        if (!httpDefault && httpPackageName != null && !systemPackageNames.contains(httpPackageName)) {
            defaultSetupCallback.showResetDialogWithCallback(
                    defaultsInfo.httpPackageInfo.appName) { openDefaultAppSettings(httpPackageName) }
        } else if (!httpsDefault && httpsPackageName != null && !systemPackageNames.contains(httpsPackageName)) {
            defaultSetupCallback.showResetDialogWithCallback(
                    defaultsInfo.httpsPackageInfo.appName) { openDefaultAppSettings(httpsPackageName) }
        } else if ((httpPackageName == null || httpsPackageName == null) && preferences.isUserSentToSettingsToResetDefaultBrowser()) {
            preferences.setUserSentToSettingsToResetDefaultBrowser(false)
            defaultSetupCallback.showResetCompletedDialog()

        } else {
            // Launches the intent for at most one scheme, http first; if both are already default,
            // nothing happens here.
            if (!httpDefault) {
                defaultSetupCallback.showDescriptionToast()
                launchDefaultBrowserIntent(defaultSetupCallback, false)
            } else if (!httpsDefault) {
                defaultSetupCallback.showDescriptionToast()
                launchDefaultBrowserIntent(defaultSetupCallback, true)
            }
        }
    }

    private fun launchDefaultBrowserIntent(
            defaultSetupCallback: DefaultSetupCallback,
            isSecureScheme: Boolean
    ) {
        // Started from the callback's Activity, while the settings intents below start from the
        // provider's context.
        defaultSetupCallback.provideActivityContext().startActivity(
                IntentProvider().generateIntent(isSecureScheme, true, buildConfigInfoProvider))
    }

    private fun openDefaultAppSettings(packageName: String) {
        // Set before any intent starts, so that the next setupDefaultBrowser call can detect the
        // user's return from settings.
        preferences.setUserSentToSettingsToResetDefaultBrowser(true)

        // On API 24 and above the default-apps screen is tried first. If no activity handles it,
        // control falls through to the app-details screen of the conflicting package.
        // FLAG_ACTIVITY_NEW_TASK is needed because these start from a context that is not an
        // Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Intent().apply {
                    action = Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.also {
                    contextProvider.context().startActivity(it)
                }

                return
            } catch (e: ActivityNotFoundException) {
            }
        }

        Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            contextProvider.context().startActivity(it)
        }
    }

    /**
     * Implemented by the caller to supply the Activity and all user-facing UI; the helper itself
     * shows nothing.
     */
    interface DefaultSetupCallback {
        fun provideActivityContext(): Activity

        fun showDescriptionToast()

        fun showResetCompletedDialog()

        fun showResetDialogWithCallback(currentDefaultBrowserName: String?, callback: () -> Unit)
    }
}
