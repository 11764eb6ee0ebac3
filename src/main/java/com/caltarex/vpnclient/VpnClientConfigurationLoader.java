/*
 * Hands loaded configuration to a listener as a Bundle that may be null; clearResources is a
 * separate release call.
 */
package com.caltarex.vpnclient;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface VpnClientConfigurationLoader {

    public interface OnConfigurationLoadListener {
        void onLoaded(@Nullable Bundle bundle);
    }

    void clearResources();

    void load(@NonNull OnConfigurationLoadListener onConfigurationLoadListener);
}
