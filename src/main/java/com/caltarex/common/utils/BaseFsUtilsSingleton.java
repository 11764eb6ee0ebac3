/*
 * Lazily creates one BaseFsUtils from the context that ApplicationContextProviderSingleton returns
 * and hands back that object on later calls. onCleared forgets it, so the next get builds a new
 * one.
 */
package com.caltarex.common.utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.di.ApplicationContextProviderSingleton;

@Keep
public final class BaseFsUtilsSingleton {
    public static final BaseFsUtilsSingleton instance = new BaseFsUtilsSingleton();

    public static BaseFsUtils singleton;

    @Keep
    @NonNull
    public static final BaseFsUtils get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = new BaseFsUtils(ApplicationContextProviderSingleton.get());
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
