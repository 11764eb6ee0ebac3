/*
 * Country name, code and location; each of them may be null.
 */
package com.caltarex.di;

import android.location.Location;

import androidx.annotation.Nullable;

public interface CountrySettingsProvider {
    @Nullable String getName();
    @Nullable String getCode();
    @Nullable Location location();
}
