/*
 * Fills the six injected fields of PrivacySettingsFragment: preferences, a fingerprint manager,
 * settings, build-config info, the privacy view model and a secure-view factory, each set by its
 * own private step. The view model is taken from the fragment's ViewModelProvider, so a stored
 * PrivacyViewModel is reused, and its ten collaborators are gathered only when one must be made.
 * The other five fields are reassigned on every call. Each field is written directly from here, so
 * none of them may be private in the fragment, and the fragment must be attached before inject
 * runs.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.browser.cookies.CookieManagerWorkerSingleton;
import com.caltarex.common.browser.presentation.settings.GlobalHeadersHolderSingleton;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.BaseFsUtilsSingleton;
import com.caltarex.fingerprint.Fingerprint;
import com.caltarex.gdpr.GdprDataHelperSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implementation.PasscodeEventLogger;
import com.caltarex.loggers.implmentation.SettingsEventLogger;
import com.caltarex.privacysetttings.BrowserCacheHelperSingleton;
import com.caltarex.privacysetttings.HistoryRemoverSingleton;
import com.caltarex.privacysetttings.viewmodel.PrivacyViewModel;
import com.caltarex.secureview.SecureViewFactorySingleton;

@Keep
public final class PrivacySettingsFragmentInjector {
    private final void injectAlohaBrowserPreferencesInPreferencesInstance(@NonNull PrivacySettingsFragment privacySettingsFragment) {
        privacySettingsFragment.preferencesInstance = AlohaBrowserPreferencesSingleton.get();
    }

    private final void injectFingerprintInFingerprintManagerInstance(@NonNull PrivacySettingsFragment privacySettingsFragment) {
        // Each call makes a new Fingerprint, given the logger from CrashlyticsLoggerSingleton and
        // the application context from ApplicationModuleKt.
        privacySettingsFragment.fingerprintManagerInstance = new Fingerprint(CrashlyticsLoggerSingleton.get(), ApplicationModuleKt.context());
    }

    private final void injectPrivacySettingsInPrivacySettingsInstance(@NonNull PrivacySettingsFragment privacySettingsFragment) {
        // The same SettingsSingleton.get() also feeds PrivacyViewModel below.
        privacySettingsFragment.privacySettingsInstance = SettingsSingleton.get();
    }

    private final void injectBuildConfigInfoProviderInBuildConfigInfoProviderInstance(@NonNull PrivacySettingsFragment privacySettingsFragment) {
        privacySettingsFragment.buildConfigInfoProviderInstance = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    }

    private final void injectPrivacyViewModelInPrivacyViewModel(@NonNull PrivacySettingsFragment privacySettingsFragment) {
        privacySettingsFragment.privacyViewModel = ViewModelProviders.of(privacySettingsFragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                // Ten collaborators in constructor order. Of these, SettingsEventLogger and
                // PasscodeEventLogger are built new around the AmplitudeLogger from
                // AmplitudeLoggerSingleton.get(), and the rest come from singleton holders.
                return (T) new PrivacyViewModel(HistoryRemoverSingleton.get(), CookieManagerWorkerSingleton.get(), BaseFsUtilsSingleton.get(), AlohaBrowserPreferencesSingleton.get(), SettingsSingleton.get(), new SettingsEventLogger(AmplitudeLoggerSingleton.get()), GlobalHeadersHolderSingleton.get(), GdprDataHelperSingleton.get(), BrowserCacheHelperSingleton.get(), new PasscodeEventLogger(AmplitudeLoggerSingleton.get()));
            }
        }).get(PrivacyViewModel.class);
    }

    private final void injectSecureViewFactoryInSecureViewFactoryInstance(@NonNull PrivacySettingsFragment privacySettingsFragment) {
        privacySettingsFragment.secureViewFactoryInstance = SecureViewFactorySingleton.get();
    }

    @Keep
    public final void inject(@NonNull PrivacySettingsFragment privacySettingsFragment) {
        // The steps set separate fields, and none depends on another, so the view model step need
        // not come after the plain fields.
        injectAlohaBrowserPreferencesInPreferencesInstance(privacySettingsFragment);
        injectFingerprintInFingerprintManagerInstance(privacySettingsFragment);
        injectPrivacySettingsInPrivacySettingsInstance(privacySettingsFragment);
        injectBuildConfigInfoProviderInBuildConfigInfoProviderInstance(privacySettingsFragment);
        injectPrivacyViewModelInPrivacyViewModel(privacySettingsFragment);
        injectSecureViewFactoryInSecureViewFactoryInstance(privacySettingsFragment);
    }
}
