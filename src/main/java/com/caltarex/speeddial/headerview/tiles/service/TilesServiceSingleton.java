/*
 * Lazily builds and caches one TilesService from the shared Retrofit instance through
 * ServiceModule. get creates it on first use and returns the cached object after that. onCleared
 * drops the cache, so the next get builds a fresh service.
 */
package com.caltarex.speeddial.headerview.tiles.service;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ServiceModule;

import retrofit2.RetrofitSingleton;

@Keep
public final class TilesServiceSingleton {
    public static final TilesServiceSingleton instance = new TilesServiceSingleton();
    public static TilesService singleton;

    @Keep
    @NonNull
    public static final TilesService get() {
        TilesService tmp = singleton;
        if (tmp != null) {
            return tmp;
        } else {
            TilesService service = ServiceModule.tilesService(RetrofitSingleton.get());
            singleton = service;
            return service;
        }
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
