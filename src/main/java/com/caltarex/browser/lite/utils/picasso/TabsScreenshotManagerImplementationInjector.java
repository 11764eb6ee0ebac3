/*
 * Sets the static contextProvider of TabsScreenshotManagerImplementation to
 * ApplicationModuleKt.context() whenever inject is called. Because the target is a static field,
 * one call sets the provider for every instance of that class.
 */
package com.caltarex.browser.lite.utils.picasso;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;

@Keep
public final class TabsScreenshotManagerImplementationInjector {
private final void injectLocalizedApplicationContextProviderInContextProvider(@NonNull TabsScreenshotManagerImplementation instance) {
        TabsScreenshotManagerImplementation.contextProvider = ApplicationModuleKt.context();
    }

    @Keep
    public final void inject(@NonNull TabsScreenshotManagerImplementation instance) {
        injectLocalizedApplicationContextProviderInContextProvider(instance);
    }
    }
