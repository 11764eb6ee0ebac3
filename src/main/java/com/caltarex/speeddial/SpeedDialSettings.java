/*
 * Adds the speed dial theme to the news country setting it extends; neither value is null.
 */
package com.caltarex.speeddial;

import androidx.annotation.NonNull;

import com.caltarex.news.provider.NewsSettings;
import com.caltarex.speeddial.theme.SpeedDialTheme;

public interface SpeedDialSettings extends NewsSettings {

    @NonNull SpeedDialTheme getSpeedDialTheme();
    void setSpeedDialTheme(@NonNull SpeedDialTheme speedDialTheme);
}
