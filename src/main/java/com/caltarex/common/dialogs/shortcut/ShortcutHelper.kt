/*
 * Adds a home-screen shortcut that opens a given activity with `ACTION_MAIN`. `addShortcut` picks
 * the label from the build flavour and the icon from build info, then calls `createAppShortcut`.
 * On API 26+ with a launcher that supports pinning, `createAppShortcut` makes a pin request
 * through `ShortcutManager`; otherwise it sends the legacy install broadcast. Both paths use the
 * application context, and any exception is logged and swallowed, so callers get no failure
 * signal.
 */
package com.caltarex.common.dialogs.shortcut

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.StringProvider
import com.crashlytics.android.Crashlytics
import kotlin.reflect.KClass

// Legacy launchers install shortcuts through a broadcast
fun <A: AppCompatActivity> installLegacyShortcut(context: Context, appName: String, appIconResId: Int, launcherActivity: KClass<A>) {
    // Making it an explicit `ACTION_MAIN` intent lets the shortcut open the given activity
    // directly.
    val actionIntent = Intent(context, launcherActivity.java)
    actionIntent.action = Intent.ACTION_MAIN
    val intent = Intent()
    intent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent)
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName)
    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, appIconResId))
    context.sendBroadcast(intent)
}

@RequiresApi(Build.VERSION_CODES.O)
fun <A: AppCompatActivity> requestPinnedShortcut(context: Context, appName: String, appIconResId: Int, launcherActivity: KClass<A>) {
    val shortcutManager = context.getSystemService(ShortcutManager::class.java)
    // With no `ShortcutManager` available, the call does nothing and reports nothing.
    if (shortcutManager != null) {
        val actionIntent = Intent(context, launcherActivity.java)
        actionIntent.action = Intent.ACTION_MAIN

        // Every request uses the same fixed id, so all pins refer to one shortcut identity.
        val pinShortcutInfo = ShortcutInfo.Builder(context, "app_launcher_shortcut")
                .setShortLabel(appName)
                .setLongLabel(appName)
                .setIcon(Icon.createWithResource(context, appIconResId))
                .setIntent(actionIntent)
                .build()

        // Passing a null callback means the app is never told whether the user accepted the pin.
        shortcutManager.requestPinShortcut(pinShortcutInfo, null)
    }
}

fun <A: AppCompatActivity> createAppShortcut(context: Context, appName: String, appIconResId: Int, launcherActivity: KClass<A>) {
    try {
        // The version check comes first, so the API 26+ path is only taken on API 26 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPinShortcutSupported(context)) {
            requestPinnedShortcut(context.applicationContext, appName, appIconResId, launcherActivity)
        } else {
            installLegacyShortcut(context.applicationContext, appName, appIconResId, launcherActivity)
        }
    } catch (exception: Exception) {
        // Logging is wrapped in its own try so that a failure in the crash reporter cannot escape
        // this catch block.
        try {
            Crashlytics.logException(exception)
        } catch (firebaseException: Exception) {
        }

        exception.printStackTrace()
    }
}


fun <A: AppCompatActivity> Context.addShortcut(stringProvider: StringProvider, buildConfigInfoProvider: BuildConfigInfoProvider, launchActivity: KClass<A>) {
    // Chinese store builds use a separate label string; all other builds use the standard shortcut
    // name.
    val shortcutName = if (buildConfigInfoProvider.isChineseStoreBuild()) stringProvider.getXiaomiShortcutName() else stringProvider.getShortcutName()
    createAppShortcut(this, shortcutName, buildConfigInfoProvider.getAppIconResId(), launchActivity)
}

/**
 * Returns false below API 26 or when the service is missing, which steers callers to the legacy
 * broadcast.
 */
fun isPinShortcutSupported(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return false
    }
    val shortcutManager = context.getSystemService(ShortcutManager::class.java)
    return shortcutManager?.isRequestPinShortcutSupported ?: false
}
