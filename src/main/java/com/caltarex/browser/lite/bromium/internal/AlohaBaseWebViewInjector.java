/*
 * Sets an AlohaBaseWebView's applicationConfigProvider field from ConfigModule. inject is the only
 * public entry point and does nothing else.
 */
package com.caltarex.browser.lite.bromium.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.di.ConfigModule;

@Keep
public final class AlohaBaseWebViewInjector {
    private final void injectApplicationConfigProviderInApplicationConfigProvider(@NonNull AlohaBaseWebView webView) {
        webView.applicationConfigProvider = ConfigModule.provideApplicationConfigProvider();
    }

    @Keep
    public final void inject(@NonNull AlohaBaseWebView webView) {
        injectApplicationConfigProviderInApplicationConfigProvider(webView);
    }
}
