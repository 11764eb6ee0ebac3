/*
 * Supplies configuration objects to the injector, all backed by the mutable top-level baseConfig.
 * The PagesAd and SpeedDial providers ask the ApplicationConfigProvider on every call, and the one
 * built here returns whatever baseConfig holds at that moment. As a result, a later
 * updateBaseConfig reaches them. Search settings, by contrast, are read once, when the method is
 * called. ConfigLoader is assembled from its seven injected dependencies.
 */
package com.caltarex.di

import com.caltarex.common.config.ConfigService
import com.caltarex.common.config.PagesAdConfigProvider
import com.caltarex.common.config.SpeedDialConfigProvider
import com.caltarex.common.config.data.BaseConfig
import com.caltarex.common.config.data.PagesAdConfig
import com.caltarex.common.config.data.SearchSettingsConfig
import com.caltarex.common.config.data.SpeedDialConfig
import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.common.utils.LocaleHelper
import com.google.gson.Gson
import com.ioc.Dependency

object ConfigModule {
    @Dependency
    @JvmStatic
    fun provideSearchSettingsConfig(configProvider: ApplicationConfigProvider): SearchSettingsConfig {
        // Reads baseConfig directly rather than through configProvider. The returned object stays
        // with callers even after updateBaseConfig replaces baseConfig.
        return baseConfig.searchSettings
    }

    @Dependency
    @JvmStatic
    fun providePagesAdConfigProvider(configProvider: ApplicationConfigProvider): PagesAdConfigProvider =
        object : PagesAdConfigProvider {
            override fun pagesAdConfig(): PagesAdConfig {
                // Looks up the config on each call, so a config swapped in later is returned here.
                return configProvider.provideConfig().pagesAdConfig
            }
        }

    @Dependency
    @JvmStatic
    fun provideSpeedDialConfigProvider(configProvider: ApplicationConfigProvider): SpeedDialConfigProvider =
        object : SpeedDialConfigProvider {
            override fun speedDialConfig(): SpeedDialConfig {
                return configProvider.provideConfig().speedDialConfig
            }
        }

    @Dependency
    @JvmStatic
    fun provideApplicationConfigProvider(): ApplicationConfigProvider = object : ApplicationConfigProvider {
        // Reads the top-level baseConfig on every call, so it reflects the latest
        // updateBaseConfig.
        override fun provideConfig(): BaseConfig = baseConfig
    }

    @Dependency
    @JvmStatic
    fun provideConfigLoader(
        countrySettingsProvider: CountrySettingsProvider,
        gson: Gson,
        contextProvider: LocalizedApplicationContextProvider,
        configService: ConfigService,
        buildConfigInfoProvider: BuildConfigInfoProvider,
        baseFsUtils: BaseFsUtils,
        defaultSearchEngineConfigurator: ConfigLoader.DefaultSearchEngineConfigurator,
    ): ConfigLoader {
        // Passes every argument to the constructor in the same order, so a new loader dependency
        // must be added in both places.
        return ConfigLoader(
            countrySettingsProvider,
            gson,
            contextProvider,
            configService,
            buildConfigInfoProvider,
            baseFsUtils,
            defaultSearchEngineConfigurator
        )
    }

    @Dependency
    @JvmStatic
    fun languageProvider(localeHelper: LocaleHelper): LanguageProvider {
        return object : LanguageProvider {
            /**
             * Queries localeHelper on each call instead of storing the language once.
             */
            override fun language(): String = localeHelper.language
        }
    }
}
