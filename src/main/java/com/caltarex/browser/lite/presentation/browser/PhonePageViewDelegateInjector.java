package com.caltarex.browser.lite.presentation.browser;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.history.CustomHistoryQuery;

/**
 * Fills the dependency fields of a PhonePageViewDelegate by hand.
 */
@Keep
public final class PhonePageViewDelegateInjector {
    @Keep
    public final void inject(@NonNull PhonePageViewDelegate delegate) {
        delegate.historyRepository = new CustomHistoryQuery(DbModuleKt.provideHistoryRepository(RoomDataSourceSingleton.get()));
        delegate.tabsManager = TabsManagerSingleton.get();
        delegate.privacySettings = SettingsSingleton.get();
    }
}
