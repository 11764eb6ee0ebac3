/*
 * Lazily builds and caches one SpeedDialService from the shared Retrofit instance through
 * ServiceModule. get creates it on first use and returns the same object after that. onCleared
 * resets the cache, so the following get builds a new service.
 */
package com.caltarex.speeddial.service;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ServiceModule;

import retrofit2.RetrofitSingleton;

@Keep
public final class SpeedDialServiceSingleton {
    public static final SpeedDialServiceSingleton instance = new SpeedDialServiceSingleton();
    public static SpeedDialService singleton;

    @Keep
    @NonNull
    public static final SpeedDialService get() {
        SpeedDialService tmp = singleton;
        if (tmp != null) {
            return tmp;
        } else {
            SpeedDialService service = ServiceModule.speedDialService(RetrofitSingleton.get());
            singleton = service;
            return service;
        }
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
