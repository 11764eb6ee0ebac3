/*
 * Lazily creates and caches one blocked-ad-pages provider, built from a Retrofit-backed service
 * and the application context provider. get() returns the cached instance while the field is set,
 * and onCleared() only nulls the field, so the next get() builds a fresh provider.
 */
package com.caltarex.ads.provider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.di.ApplicationContextProviderSingleton;

import retrofit2.RetrofitSingleton;

@Keep
public final class BlockedAdPagesProviderSingleton {
    @Keep
    @NonNull
    public static final BlockedAdPagesProvider get() {
        if (singleton != null) {
            return singleton;
        }

        BlockedAdPagesProvider provider = new BlockedAdPagesProvider(ServiceModule.getBlockedAdPagesService(RetrofitSingleton.get()), ApplicationContextProviderSingleton.get());
        singleton = provider;
        return provider;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }

    public static final BlockedAdPagesProviderSingleton instance = new BlockedAdPagesProviderSingleton();
    public static BlockedAdPagesProvider singleton;
}
