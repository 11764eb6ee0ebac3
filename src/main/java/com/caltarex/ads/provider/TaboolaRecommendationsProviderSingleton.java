/*
 * Lazily builds one recommendations provider through a news-module factory method and caches it
 * for later get() calls. Its dependencies mix cached singletons (context, country settings,
 * strings, preferences, loggers) with objects built fresh on each creation: a click-event logger
 * wrapping the analytics logger, and a default-browser helper.
 */
package com.caltarex.ads.provider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.baseads.api.AdClickedEventLogger;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.NewsModuleKt;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserHelper;
import com.caltarex.common.loggers.AppsflyerLoggerImplSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;

@Keep
public final class TaboolaRecommendationsProviderSingleton {
    @Keep
    @NonNull
    public static final TaboolaRecommendationsProvider get() {
        if (singleton != null) {
            return singleton;
        }

        TaboolaRecommendationsProvider provider = NewsModuleKt.getTaboolaSpeedDialRecommendationsProvider(ApplicationContextProviderSingleton.get(), CountrySettingsSingleton.get(), AlohaStringProviderSingleton.get(), new AdClickedEventLogger(AmplitudeLoggerSingleton.get()), AppsflyerLoggerImplSingleton.get(), AlohaBrowserPreferencesSingleton.get(), new DefaultBrowserHelper(AlohaBrowserPreferencesSingleton.get(), ApplicationModuleKt.context(), BrowserUiModuleKt.provideBuildConfigInfoProvider(), SettingsSingleton.get()));
        singleton = provider;
        return provider;
    }

    @Keep
    public static final void onCleared() {
        // The field is dereferenced here, so this must run only while an instance is cached. It is
        // then nulled so that the next get() rebuilds the provider.
        singleton.onCleared();
        singleton = null;
    }

    public static final TaboolaRecommendationsProviderSingleton instance = new TaboolaRecommendationsProviderSingleton();
    public static TaboolaRecommendationsProvider singleton;
}
