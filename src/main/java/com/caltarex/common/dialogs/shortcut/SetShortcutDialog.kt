/*
 * Offers the user a dialog for adding a launcher shortcut to the app. Confirming it stores a flag
 * in preferences, refreshes analytics user properties, creates the shortcut through
 * `Context.addShortcut`, shows a toast, notifies `onAddShortcutListener` and closes the dialog.
 * The illustration shows only in portrait, so the host must call `onConfigurationChanged` when the
 * orientation changes.
 */
package com.caltarex.common.dialogs.shortcut

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.common.R
import com.caltarex.common.dialogs.BaseCustomViewMaterialDialog
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.StringProvider
import com.caltarex.extensions.colorByIdentifier
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.toggleVisible
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import kotlin.reflect.KClass

class SetShortcutDialog<A : AppCompatActivity>(context: Context,
                                               private val preferences: AlohaBrowserPreferences?, private val stringProvider: StringProvider, private val amplitudeUserPropertiesUpdater: AmplitudeUserPropertiesUpdater, private val buildConfigInfoProvider: BuildConfigInfoProvider,
                                               private val launcherActivity: KClass<A>)
    : BaseCustomViewMaterialDialog(context) {

    /**
     * Fired only after a shortcut is added. The dismiss listener clears it, so it must be set
     * again before the dialog is reused.
     */
    var onAddShortcutListener: (() -> Unit)? = null

    init {
        // Runs at construction so the first display already matches the current orientation.
        updateImageVisibility()

        builder.customView(dialogView, false)
                .positiveText(R.string.create_shortcut)
                .negativeText(R.string.button_cancel)
                .positiveColor(context.colorByIdentifier("colorPrimary"))
                .negativeColorRes(R.color.colorTextGray)
                .onPositive { _, _ -> addShortcutToHomeScreen() }
                .dismissListener { onAddShortcutListener = null }
    }

    fun addShortcutToHomeScreen() {
        // When `preferences` is null, the flag is not stored, but the shortcut is still created.
        preferences?.setAlohaShortcutSet(true)
        amplitudeUserPropertiesUpdater.updateUserPreferences()
        context.addShortcut(stringProvider, buildConfigInfoProvider, launcherActivity)
        Toast.makeText(context, R.string.shortcut_add_on_home_screen, Toast.LENGTH_SHORT).show()
        // This must run before `dismiss()`, because the dismiss listener nulls the callback.
        onAddShortcutListener?.invoke()
        dismiss()
    }

    // The illustration is only shown in portrait orientation
    fun updateImageVisibility() {
        dialogView.findViewById<View>(R.id.image).toggleVisible(dialogView.isPortrait())
    }

    /**
     * Each read inflates a new layout with no parent view.
     */
    override val dialogContentView: View
        get() = LayoutInflater.from(context).inflate(R.layout.dialog_set_short_cut, null)

    /**
     * Must be called by the host; the dialog does not watch for configuration changes itself.
     */
    fun onConfigurationChanged() {
        updateImageVisibility()
    }

}
