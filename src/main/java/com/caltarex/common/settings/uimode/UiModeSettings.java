/*
 * Declares the UI mode setting: it reads, sets or toggles night mode and keeps change listeners
 * keyed by a tag object. It also registers and unregisters an observer on a ContentResolver, which
 * may be null.
 */
package com.caltarex.common.settings.uimode;

import android.content.ContentResolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface UiModeSettings {

    @NonNull UiMode getCurrentUiMode();
    void setCurrentUiMode(@NonNull UiMode currentUiMode);
    @NonNull UiMode toggleNightMode();
    /**
     * Listeners are BrightnessChangeListener, so a UI mode change is delivered as a brightness
     * change.
     */
    void addUiModeChangeListener(@NonNull Object listenerTag, @NonNull BrightnessChangeListener listener);
    /**
     * Removes the listener stored under the same tag object that was passed to
     * addUiModeChangeListener.
     */
    void removeUiModeChangeListener(@NonNull Object listenerTag);
    void removeAllUiModeChangeListeners();
    void registerUiModeObserver(@Nullable ContentResolver contentResolver);
    void unregisterUiModeObserver(@Nullable ContentResolver contentResolver);
}
