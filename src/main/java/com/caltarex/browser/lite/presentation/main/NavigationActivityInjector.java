/*
 * Fills two fields of a NavigationActivity: inject first sets a new ShareAlohaCheck built over the
 * browser preferences object, then stores whatever TabsManagerSingleton.get() returns as the tabs
 * manager. The two steps write separate fields, so their order does not matter, and calling inject
 * again replaces the check with a fresh instance.
 */
package com.caltarex.browser.lite.presentation.main;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.checks.ShareAlohaCheck;

@Keep
public final class NavigationActivityInjector {
    private final void injectShareAlohaCheckInShareAlohaCheck(@NonNull NavigationActivity navigationActivity) {
        navigationActivity.shareAlohaCheck = new ShareAlohaCheck(AlohaBrowserPreferencesSingleton.get());
    }

    private final void injectTabsManagerInTabsManager(@NonNull NavigationActivity navigationActivity) {
        navigationActivity.tabsManager = TabsManagerSingleton.get();
    }

    @Keep
    public final void inject(@NonNull NavigationActivity navigationActivity) {
        injectShareAlohaCheckInShareAlohaCheck(navigationActivity);
        injectTabsManagerInTabsManager(navigationActivity);
    }
}
