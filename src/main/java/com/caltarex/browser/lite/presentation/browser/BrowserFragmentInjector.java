/*
 * Fills a BrowserFragment's tabsManager field with the result of TabsManagerSingleton.get(). The
 * public inject method only forwards to the private setter.
 */
package com.caltarex.browser.lite.presentation.browser;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;

@Keep
public final class BrowserFragmentInjector {
    private final void injectTabsManagerInTabsManager(@NonNull BrowserFragment browserFragment) {
        browserFragment.tabsManager = TabsManagerSingleton.get();
    }

    @Keep
    public final void inject(@NonNull BrowserFragment browserFragment) {
        injectTabsManagerInTabsManager(browserFragment);
    }
}
