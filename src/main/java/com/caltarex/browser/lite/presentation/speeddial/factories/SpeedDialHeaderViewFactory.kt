/*
 * Builds the speed dial header for the lite browser by passing injected services into a HeaderView
 * and a tiles pager. Each get call makes a new TilesPagerView, a new TilesViewModelFactory and a
 * new click listener, so no view objects are shared between calls. The click listener sends tile
 * actions back to the LiteBrowserUi it was given. Default-browser checks use the global
 * Application context, not the context passed to get.
 */
package com.caltarex.browser.lite.presentation.speeddial.factories

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.caltarex.browser.lite.Application
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.browser.LiteBrowserUi
import com.caltarex.browser.lite.services.ReferralManager
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.dialogs.defaultbrowser.GetCurrentDefaultBrowserInfo
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.LanguageProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.di.StringProvider
import com.caltarex.extensions.dimen
import com.caltarex.loggers.RemoteLogger
import com.caltarex.speeddial.SpeedDialEventsLogger
import com.caltarex.speeddial.SpeedDialSettings
import com.caltarex.speeddial.di.TilesViewModelFactory
import com.caltarex.speeddial.headerview.DefaultSpeedDialThemeProvider
import com.caltarex.speeddial.headerview.HeaderView
import com.caltarex.speeddial.headerview.tiles.TilesOnClickListener
import com.caltarex.speeddial.headerview.tiles.TilesOnClickListenerImpl
import com.caltarex.speeddial.headerview.tiles.TilesPagerView
import com.caltarex.speeddial.headerview.tiles.service.TilesRepository
import com.caltarex.speeddial.headerview.tiles.service.TilesService
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager
import com.caltarex.speeddial.theme.SpeedDialTheme
import io.reactivex.subjects.Subject

/**
 * Holds the services that every header build passes on. It keeps no per-view state, so it can
 * build headers repeatedly.
 */
class SpeedDialHeaderViewFactory(
    private val baseFsUtils: BaseFsUtils,
    private var speedDialThemeChangeSubject: Subject<SpeedDialTheme>,
    private var speedDialEventsLogger: SpeedDialEventsLogger,
    private val tilesService: TilesService,
    private val tilesRepository: TilesRepository,
    private val remoteLogger: RemoteLogger,
    private val countrySettingsProvider: CountrySettingsProvider,
    private val localizedApplicationContextProvider: LocalizedApplicationContextProvider,
    private val applicationContextProvider: ApplicationContextProvider,
    private val preferences: AlohaBrowserPreferences,
    private val referralManager: ReferralManager,
    private val speedDialScreenshotManager: SpeedDialScreenshotManager,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val speedDialSettings: SpeedDialSettings,
    private val stringProvider: StringProvider,
    private val networkStatusObservableProvider: NetworkStatusObservableProvider,
    private val languageProvider: LanguageProvider,
    private val premiumInfoProvider: PremiumInfoProvider
) {

    /**
     * Returns a fresh factory on each call. mutateTileUrl is passed as a function reference bound
     * to this referralManager instance, so tile view models call it without needing the manager
     * itself.
     */
    private fun createTilesViewModelFactory() = TilesViewModelFactory(
        preferences,
        tilesService,
        tilesRepository,
        remoteLogger,
        countrySettingsProvider,
        localizedApplicationContextProvider,
        buildConfigInfoProvider,
        referralManager::mutateTileUrl,
        speedDialScreenshotManager,
        speedDialEventsLogger,
        networkStatusObservableProvider,
        languageProvider,
        premiumInfoProvider
    )

    /**
     * The settings callback is bound to whatever provideBrowserUiCallback returns at build time.
     * If the UI later swaps its callback object, this header still calls the old one. The pager is
     * created first because HeaderView takes it as a constructor argument.
     */
    fun get(context: Context, liteBrowserUi: LiteBrowserUi): HeaderView {
        return HeaderView(
            context,
            createTilesPagerView(context, liteBrowserUi),
            baseFsUtils,
            speedDialThemeChangeSubject,
            speedDialEventsLogger,
            onSpeedDialSettingsClicked = liteBrowserUi.provideBrowserUiCallback()::onSpeedDialSettingsClicked,
            onPremiumSubscriptionGiftClicked = null,
            preferences = preferences,
            applicationContextProvider = applicationContextProvider,
            defaultSpeedDialThemeProvider = object : DefaultSpeedDialThemeProvider {
                // Builds a new theme object on each call with id 1 and the internet illustration
                // and preview resources. It uses the factory's stringProvider for the title.
                override fun getDefaultTheme(): SpeedDialTheme {
                    return SpeedDialTheme(
                        id = 1,
                        titleResId = R.string.theme_name_internet,
                        drawableResId = R.drawable.illustration_1,
                        previewDrawableResId = R.drawable.illustration_1_preview,
                        stringProvider = stringProvider
                    )
                }
            },
            speedDialSettings = speedDialSettings,
            buildConfigInfoProvider = buildConfigInfoProvider,
            premiumInfoProvider = premiumInfoProvider
        )
    }

    /**
     * Creates the pager with full parent width and a fixed height read from a dimension resource.
     * The layout params are attached before returning, so HeaderView receives a view that is
     * already sized.
     */
    private fun createTilesPagerView(context: Context, ui: LiteBrowserUi): TilesPagerView {
        val tilesViewModelFactory = createTilesViewModelFactory()
        val tilePagerView = TilesPagerView(context, tilesViewModelFactory, createTilesOnClickListener(ui))
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.dimen(R.dimen.speed_dial_tiles_pager_height)
        )
        // The margin is set on the same params object before it is assigned to the view, so the
        // view gets both the height and the margin.
        layoutParams.topMargin = context.dimen(R.dimen.speed_dial_tiles_pager_margin_top)
        tilePagerView.layoutParams = layoutParams
        return tilePagerView
    }

    /**
     * The modal-window handler is bound to ui once. The item-click lambda calls
     * getCurrentAddressBar on every click, so the URL goes to whichever address bar is current
     * when the user taps, not the one present when the listener was built.
     */
    private fun createTilesOnClickListener(ui: LiteBrowserUi): TilesOnClickListener {
        return TilesOnClickListenerImpl(
            openModalWindowForTile = ui::openModalWindowForTile,
            processItemClick = { url: String -> ui.getCurrentAddressBar().processItemClick(url) },
            checkDefaultBrowser = this::checkDefaultBrowser,
        )
    }

    /**
     * Starts the lookup at once with the application's package manager and package name. The
     * caller's action receives the result's isAllDefaults flag when GetCurrentDefaultBrowserInfo
     * delivers its result.
     */
    fun checkDefaultBrowser(actionOnDetermineState: (isDefault: Boolean) -> Unit) {
        GetCurrentDefaultBrowserInfo(
            Application.context.packageManager,
            Application.context.packageName,
            buildConfigInfoProvider,
            onResult = { defaultsInfo ->
                actionOnDetermineState.invoke(defaultsInfo.isAllDefaults)
            },
        ).execute()
    }
}
