/*
 * get returns the cached provider when the field is set. Otherwise it builds one from the
 * build-config provider and the shared string provider, caches it and returns it. onCleared
 * empties the cache, so the next get builds a new provider from what those sources return at that
 * time.
 */
package com.mopub;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;

/**
 * Lazily created shared MoPubAdUnitIdProvider for the build's flavour and string resources.
 */
@Keep
public final class MoPubAdUnitIdProviderSingleton {
    @Keep
    @NonNull
    public static final MoPubAdUnitIdProvider get() {
        if (singleton != null) {
            return singleton;
        }

        MoPubAdUnitIdProvider provider = new MoPubAdUnitIdProvider(BrowserUiModuleKt.provideBuildConfigInfoProvider(), AlohaStringProviderSingleton.get());
        singleton = provider;
        return provider;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }

    public static final MoPubAdUnitIdProviderSingleton instance = new MoPubAdUnitIdProviderSingleton();
    /**
     * get and onCleared both write this field, and null means no provider has been built yet.
     */
    public static MoPubAdUnitIdProvider singleton;
}
