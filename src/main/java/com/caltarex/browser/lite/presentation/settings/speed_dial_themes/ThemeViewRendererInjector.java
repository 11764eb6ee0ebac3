/*
 * Gives a ThemeViewRenderer its file-system helper: inject stores whatever
 * BaseFsUtilsSingleton.get() returns in the renderer's fsUtils field, and a repeat call overwrites
 * any earlier value.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.common.utils.BaseFsUtilsSingleton;

@Keep
public final class ThemeViewRendererInjector {
    private final void injectBaseFsUtilsInFsUtils(@NonNull ThemeViewRenderer themeViewRenderer) {
        themeViewRenderer.fsUtils = BaseFsUtilsSingleton.get();
    }

    @Keep
    public final void inject(@NonNull ThemeViewRenderer themeViewRenderer) {
        injectBaseFsUtilsInFsUtils(themeViewRenderer);
    }
}
