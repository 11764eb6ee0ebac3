/*
 * Prepares a SpeedDialThemesView by writing two of its fields directly: a new empty
 * SingleChoiceRendererRecyclerViewAdapter and a new ThemeViewModelFactory, both built again on
 * each inject call. The factory holds preferences, the speed-dial theme provider, settings and the
 * application context, and passes all four on to every ThemeViewModel it creates.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.data.speed_dial_theme.SpeedDialThemeProviderSingleton;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.rendererrecyclerview.SingleChoiceRendererRecyclerViewAdapter;

@Keep
public final class SpeedDialThemesViewInjector {
    private final void injectSingleChoiceRendererRecyclerViewAdapterInThemesAdapter(@NonNull SpeedDialThemesView speedDialThemesView) {
        speedDialThemesView.themesAdapter = new SingleChoiceRendererRecyclerViewAdapter();
    }

    private final void injectThemeViewModelFactoryInViewModelFactory(@NonNull SpeedDialThemesView speedDialThemesView) {
        // SettingsSingleton.get() fills the factory's SpeedDialSettings parameter, and
        // ApplicationModuleKt.context() fills its LocalizedApplicationContextProvider parameter.
        speedDialThemesView.viewModelFactory = new ThemeViewModelFactory(AlohaBrowserPreferencesSingleton.get(), SpeedDialThemeProviderSingleton.get(), SettingsSingleton.get(), ApplicationModuleKt.context());
    }

    @Keep
    public final void inject(@NonNull SpeedDialThemesView speedDialThemesView) {
        injectSingleChoiceRendererRecyclerViewAdapterInThemesAdapter(speedDialThemesView);
        injectThemeViewModelFactoryInViewModelFactory(speedDialThemesView);
    }
}
