/*
 * Sets the three dependency fields of the link and image context menu from process-wide
 * singletons. Each inject call creates a new SpeedDialLogger wrapping the shared Amplitude logger.
 */
package com.caltarex.browser.lite.presentation.bottom_sheet_dialog;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.SpeedDialLogger;

/**
 * Fills the dependency fields of the link and image context menu by hand.
 */
@Keep
public final class HitTestDataBottomSheetDialogFragmentInjector {
    @Keep
    public final void inject(@NonNull HitTestDataBottomSheetDialogFragment fragment) {
        // The shared SettingsSingleton instance serves as this fragment's privacy settings.
        fragment.privacySettings = SettingsSingleton.get();
        fragment.preferences = AlohaBrowserPreferencesSingleton.get();
        fragment.speedDialLogger = new SpeedDialLogger(AmplitudeLoggerSingleton.get());
    }
}
