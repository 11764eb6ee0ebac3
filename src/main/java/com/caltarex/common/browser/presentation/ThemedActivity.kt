/*
 * Base activity that mirrors the screenshot preference onto its window as FLAG_SECURE, both at
 * creation and on each change of that preference. Preference listening runs from onCreate until
 * onDestroy. When incognito mode changes, it chooses between the normal and private name, icon and
 * color that subclasses provide and installs them as the task description. Unlike SecureActivity,
 * it has no overlay shown on pause.
 */
package com.caltarex.common.browser.presentation

import android.app.ActivityManager
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.utils.Preferences
import javax.inject.Inject

abstract class ThemedActivity : LocaleActivity(), IncognitoModeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each pair of ids, one normal and one private, is resolved only when the task description is
     * rebuilt.
     */
    @get:ColorRes
    abstract val taskColorResId: Int
    @get:ColorRes
    abstract val privateTaskColorResId: Int
    @get:DrawableRes
    abstract val taskIconResId: Int
    @get:DrawableRes
    abstract val privateTaskIconResId: Int
    abstract val taskName: String
    abstract val privateTaskName: String

    @Inject
    lateinit var basePreferences: Preferences

    @Inject
    lateinit var privacySettings: PrivacySettings

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.navigationBarColor = Color.BLACK
        }
        // Applied before super.onCreate so the window already has the right secure state when the
        // base class starts.
        applyScreenshotPolicy()
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 21) {
            // Without this flag, the black navigation bar color set earlier would not be drawn by
            // the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // Paired with removal in onDestroy.
        basePreferences.addPrefsListener(this)
    }

    override fun onDestroy() {
        basePreferences.removePrefsListener(this)
        super.onDestroy()
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        // Below API 21 there is no task description to set, so the call does nothing.
        if (Build.VERSION.SDK_INT < 21) {
            return
        }
        // Icons given as resource ids need API 28; older versions get a decoded bitmap
        val taskDescription =
            if (Build.VERSION.SDK_INT >= 28 && isInIncognitoMode) {
                ActivityManager.TaskDescription(privateTaskName, privateTaskIconResId, ContextCompat.getColor(this, privateTaskColorResId))
            } else if (Build.VERSION.SDK_INT >= 28 && !isInIncognitoMode) {
                @Suppress("DEPRECATION")
                ActivityManager.TaskDescription(taskName, taskIconResId, ContextCompat.getColor(this, taskColorResId))
            } else if (isInIncognitoMode) {
                // For example, on API 24 with incognito on, the icon reaches TaskDescription as a
                // bitmap decoded from privateTaskIconResId.
                @Suppress("DEPRECATION")
                ActivityManager.TaskDescription(privateTaskName, BitmapFactory.decodeResource(resources, privateTaskIconResId), ContextCompat.getColor(this, privateTaskColorResId))
            } else {
                @Suppress("DEPRECATION")
                ActivityManager.TaskDescription(taskName, BitmapFactory.decodeResource(resources, taskIconResId), ContextCompat.getColor(this, taskColorResId))
            }
        setTaskDescription(taskDescription)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key or any other preference name leaves the window flags as they are.
        if (key == "isScreenshotsMakingAllowed") {
            applyScreenshotPolicy()
        }
    }

    fun applyScreenshotPolicy() {
        if (privacySettings.isScreenshotsMakingAllowed) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
