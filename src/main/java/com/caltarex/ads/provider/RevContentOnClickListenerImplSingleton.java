/*
 * Holds one lazily created click listener that takes no constructor arguments. get() returns it
 * until onCleared() nulls the field. The holder-factory singleton fetches it through get(), so
 * both share this instance while it is cached.
 */
package com.caltarex.ads.provider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class RevContentOnClickListenerImplSingleton {
    @Keep
    @NonNull
    public static final RevContentOnClickListenerImpl get() {
        if (singleton != null) {
            return singleton;
        }

        RevContentOnClickListenerImpl listener = new RevContentOnClickListenerImpl();
        singleton = listener;
        return listener;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }

    public static final RevContentOnClickListenerImplSingleton instance = new RevContentOnClickListenerImplSingleton();
    public static RevContentOnClickListenerImpl singleton;
}
