/*
 * Lazily builds a VpnLogApiService from the shared Retrofit instance through ServiceModule and
 * caches it in a static field. onCleared empties the field, so the next get() builds a fresh
 * service.
 */
package com.caltarex.vpncore.repository;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ServiceModule;

import retrofit2.RetrofitSingleton;

@Keep
public final class VpnLogApiServiceSingleton {
    public static final VpnLogApiServiceSingleton instance = new VpnLogApiServiceSingleton();
    public static VpnLogApiService singleton;

    @Keep
    @NonNull
    public static final VpnLogApiService get() {
        // The field is read once into a local, so the null check and the return use the same
        // value.
        VpnLogApiService tmp = singleton;
        if (tmp != null) {
            return tmp;
        }
        VpnLogApiService service = ServiceModule.vpnLogService(RetrofitSingleton.get());
        singleton = service;
        return service;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
