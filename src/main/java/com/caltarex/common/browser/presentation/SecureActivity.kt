/*
 * Base activity that links window privacy and the recents-screen look to app settings. It sets or
 * clears FLAG_SECURE from the screenshot preference when created, and again whenever that
 * preference changes, listening through basePreferences from onCreate until onDestroy. When
 * incognito mode changes, it switches the task label, icon and color between the normal and
 * private sets that subclasses supply. On pause it shows a subclass-provided overlay over the
 * content if a passcode is in use, and hiding it again is left to callers of hideSecureOverlay.
 */
package com.caltarex.common.browser.presentation

import android.app.ActivityManager
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.utils.Preferences
import com.caltarex.extensions.gone
import com.caltarex.extensions.visible
import javax.inject.Inject

abstract class SecureActivity : LocaleActivity(), IncognitoModeListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Subclasses supply paired normal and private resources. They are read only in
     * onIncognitoModeChanged, to build the task description.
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
    /**
     * Made visible in onPause when a passcode is set, and gone through hideSecureOverlay.
     */
    abstract val secureOverlayLayout: FrameLayout

    @Inject
    lateinit var basePreferences: Preferences

    @Inject
    lateinit var privacySettings: PrivacySettings

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.navigationBarColor = Color.BLACK
        }
        // Runs before super.onCreate, so the flag is already on the window when the base class's
        // onCreate runs.
        applyScreenshotPolicy()
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 21) {
            // The window needs this flag to draw the navigationBarColor set above.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // onDestroy removes this registration, and after that preference changes no longer reach
        // this activity.
        basePreferences.addPrefsListener(this)
    }

    override fun onDestroy() {
        basePreferences.removePrefsListener(this)
        super.onDestroy()
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        // TaskDescription and setTaskDescription exist only from API 21, so older devices keep the
        // default task appearance.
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
                // For example, on API 26 with incognito on, this branch decodes
                // privateTaskIconResId into a bitmap and pairs it with privateTaskName and the
                // resolved private color.
                @Suppress("DEPRECATION")
                ActivityManager.TaskDescription(privateTaskName, BitmapFactory.decodeResource(resources, privateTaskIconResId), ContextCompat.getColor(this, privateTaskColorResId))
            } else {
                @Suppress("DEPRECATION")
                ActivityManager.TaskDescription(taskName, BitmapFactory.decodeResource(resources, taskIconResId), ContextCompat.getColor(this, taskColorResId))
            }
        setTaskDescription(taskDescription)
    }

    override fun onPause() {
        // The overlay is shown before super.onPause, and nothing in this class hides it again on
        // resume.
        if (privacySettings.isUsePasscode) {
            showSecureOverlay()
        }
        super.onPause()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only this key re-applies the policy, and any other key, or a null one, is ignored.
        if (key == "isScreenshotsMakingAllowed") {
            applyScreenshotPolicy()
        }
    }

    fun applyScreenshotPolicy() {
        // Clearing the flag as well as adding it lets the setting be switched either way while the
        // activity is open.
        if (privacySettings.isScreenshotsMakingAllowed) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun showSecureOverlay() {
        secureOverlayLayout.visible()
    }

    fun hideSecureOverlay() {
        secureOverlayLayout.gone()
    }
}
