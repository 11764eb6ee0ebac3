/*
 * Lazily builds one shared MoPubSdkInitializer and returns it until cleared. The first get() wires
 * a new consent manager with a premium info provider built from the app's preferences. After
 * onCleared(), the next get() builds a new one.
 */
package com.caltarex;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences;
import com.caltarex.common.PremiumInfoProvider;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.Preferences;
import com.caltarex.common.utils.PreferencesSingleton;

@Keep
public final class MoPubSdkInitializerSingleton {
  public static final MoPubSdkInitializerSingleton instance = new MoPubSdkInitializerSingleton();

  /**
   * Null until the first get(), and null again after onCleared().
   */
  public static MoPubSdkInitializer singleton = null;

  @NonNull
  @Keep
  public static final MoPubSdkInitializer get() {
    if (singleton != null) {
      return singleton;
    }

    MoPubConsentManager moPubConsentManager = new MoPubConsentManager();
    Preferences preferences = PreferencesSingleton.get();
    // The VPN preferences are built on the preferences object that the line above returns.
    LiteVpnPreferences liteVpnPreferences = new LiteVpnPreferences(preferences);
    PremiumInfoProvider premiumInfoProvider = ApplicationModuleKt.providePremiumInfoProvider(liteVpnPreferences,
        AlohaBrowserPreferencesSingleton.get());
    singleton = new MoPubSdkInitializer(moPubConsentManager, premiumInfoProvider);
    return singleton;
  }

  @Keep
  public static final void onCleared() {
    // Callers holding an object from an earlier get() keep it, and only later calls see a new one.
    singleton = null;
  }
}
