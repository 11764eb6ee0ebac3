/*
 * Builds one shared Gson from RestModule on the first get and keeps it in a public static field.
 * onCleared nulls that field, so the next get builds a new instance.
 */
package com.google.gson;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.RestModule;

@Keep
public final class GsonSingleton {
    public static final GsonSingleton instance = new GsonSingleton();
    public static Gson singleton;

    @Keep
    @NonNull
    public static final Gson get() {
        Gson tmp = singleton;
        if (tmp != null) {
            return tmp;
        } else {
            Gson gson = RestModule.provideGson();
            singleton = gson;
            return gson;
        }
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
