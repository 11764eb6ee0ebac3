/*
 * Exposes build values such as id, version, store details and icon resource.
 */
package com.caltarex.di;

import com.caltarex.common.VersionType;

public interface BuildConfigInfoProvider {
    String getApplicationId();
    String getVersionName();
    int getVersionCode();
    /**
     * IntentProvider builds its default-browser page address from this value.
     */
    VersionType getVersionType();
    String getAmplitudeStore();
    boolean isChineseStoreBuild();
    String getMainActivityQualifierName();
    int getAppIconResId();
}
