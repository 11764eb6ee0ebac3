/*
 * Lazily creates the UxImprovementProgramConfigurator from the cached ApplicationProvider and
 * keeps it in a static field; onCleared empties the field so the following get builds a new one.
 */
package com.caltarex.gdpr;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.integrations.gdpr.UxImprovementProgramConfiguratorProviderKt;

/**
 * Singleton class for holding unique instance of UxImprovementProgramConfigurator
 */
@Keep
public final class UxImprovementProgramConfiguratorSingleton {

    public static UxImprovementProgramConfigurator singleton;

    public final static UxImprovementProgramConfiguratorSingleton instance = new UxImprovementProgramConfiguratorSingleton();

    @Keep
    @NonNull
    public static UxImprovementProgramConfigurator get() {
        if (singleton != null) return singleton;
        // Calling ApplicationProviderSingleton.get here fills that cache first if it is empty.
        singleton = UxImprovementProgramConfiguratorProviderKt.provideUxImprovementProgramConfigurator(ApplicationProviderSingleton.get());
        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
