/*
 * Fills the four dependency fields of a share dialog view. inject runs one private step per field,
 * and each step either copies a singleton's get() result or builds a new object from singletons
 * and the application context. No step reads a field that another step writes, so their order
 * carries no meaning. Calling inject again reassigns all four fields and builds fresh objects each
 * time.
 */
package com.caltarex.browser.lite.presentation.dialogs;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.common.CountrySettings;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.dialogs.share.ShareDestinationsProvider;
import com.caltarex.common.loggers.CrashlyticsLogger;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferences;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.loggers.AmplitudeLogger;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.ShareAlohaDialogEventLogger;

@Keep
public final class ShareAlohaDialogViewInjector {
    private final void injectPreferencesInstanceInPreferencesInstance(@NonNull ShareAlohaDialogView shareAlohaDialogView) {
        AlohaBrowserPreferences alohaBrowserPreferences = AlohaBrowserPreferencesSingleton.get();
        shareAlohaDialogView.preferencesInstance = alohaBrowserPreferences;
    }

    private final void injectShareDestinationsProviderInstanceInShareDestinationsProviderInstance(@NonNull ShareAlohaDialogView shareAlohaDialogView) {
        CountrySettings countrySettings = CountrySettingsSingleton.get();
        // A new destinations provider is built on every inject call from the country settings and
        // the application context, so two injected views never share one.
        ShareDestinationsProvider shareDestinationsProvider = new ShareDestinationsProvider(countrySettings, ApplicationModuleKt.context());
        shareAlohaDialogView.shareDestinationsProviderInstance = shareDestinationsProvider;
    }

    private final void injectRemoteLoggerInstanceInRemoteLoggerInstance(@NonNull ShareAlohaDialogView shareAlohaDialogView) {
        CrashlyticsLogger crashlyticsLogger = CrashlyticsLoggerSingleton.get();
        shareAlohaDialogView.remoteLoggerInstance = crashlyticsLogger;
    }

    private final void injectShareAlohaDialogEventLoggerInstanceInShareAlohaDialogEventLoggerInstance(@NonNull ShareAlohaDialogView shareAlohaDialogView) {
        AmplitudeLogger amplitudeLogger = AmplitudeLoggerSingleton.get();
        // Each call wraps the logger singleton in a new event logger, one per injected view.
        ShareAlohaDialogEventLogger shareAlohaDialogEventLogger = new ShareAlohaDialogEventLogger(amplitudeLogger);
        shareAlohaDialogView.shareAlohaDialogEventLoggerInstance = shareAlohaDialogEventLogger;
    }

    /**
     * The view must not read these fields before this runs; nothing here checks for an earlier
     * call.
     */
    @Keep
    public final void inject(@NonNull ShareAlohaDialogView shareAlohaDialogView) {
        injectPreferencesInstanceInPreferencesInstance(shareAlohaDialogView);
        injectShareDestinationsProviderInstanceInShareDestinationsProviderInstance(shareAlohaDialogView);
        injectRemoteLoggerInstanceInRemoteLoggerInstance(shareAlohaDialogView);
        injectShareAlohaDialogEventLoggerInstanceInShareAlohaDialogEventLoggerInstance(shareAlohaDialogView);
    }
}
