/*
 * Points the delegate's history, tabs and settings fields at whatever the three singletons' get()
 * returns. inject must run before the delegate reads those fields, and a second call reassigns all
 * three.
 */
package com.caltarex.browser.lite.presentation.browser;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.history.CustomHistoryQuerySingleton;

/**
 * Fills the dependency fields of a PhonePageViewDelegate by hand.
 */
@Keep
public final class PhonePageViewDelegateInjector {
    @Keep
    public final void inject(@NonNull PhonePageViewDelegate delegate) {
        delegate.historyRepository = CustomHistoryQuerySingleton.get();
        delegate.tabsManager = TabsManagerSingleton.get();
        delegate.privacySettings = SettingsSingleton.get();
    }
}
