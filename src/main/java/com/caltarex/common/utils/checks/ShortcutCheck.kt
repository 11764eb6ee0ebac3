/*
 * Decides whether to show a shortcut dialog: only for version types allowed on start, when the
 * launch counter is exactly 4, if the dialog was not shown before and remote config enables it.
 */
package com.caltarex.common.utils.checks

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.shouldShowShortcutDialogOnStart
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.di.BuildConfigInfoProvider

class ShortcutCheck(
    val preferences: AlohaBrowserPreferences,
    val configProvider: ApplicationConfigProvider,
    val buildConfigInfoProvider: BuildConfigInfoProvider
) {

    private fun isAlohaShortcutDialogShown() = preferences.isAlohaShortcutDialogShown

    fun isNeedShowDialog(): Boolean {
        if (!buildConfigInfoProvider.getVersionType().shouldShowShortcutDialogOnStart()) return false
        return if (isAppStartedTimes(preferences, 4) && !isAlohaShortcutDialogShown())
            // The shown flag is set only when config allows the popup, so a disabled config leaves
            // it unset for later launches.
            configProvider.provideConfig().showShortcutPopup.also {
                if (it) {
                    preferences.isAlohaShortcutDialogShown = true
                }
            }
        else
            false
    }
}
