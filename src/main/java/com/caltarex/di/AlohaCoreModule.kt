/*
 * Declares injector bindings for core services: each method takes a concrete class and returns it
 * as an interface, for shared preferences, language preferences, the remote logger and the
 * Appsflyer logger. The methods have no bodies, because the signatures alone carry each mapping.
 */
package com.caltarex.di

import androidx.annotation.Keep
import com.caltarex.common.SharedPreferencesProviderImpl
import com.caltarex.common.loggers.AppsflyerLoggerImpl
import com.caltarex.common.loggers.CrashlyticsLogger
import com.caltarex.common.preferences.LanguagePreferences
import com.caltarex.common.preferences.LanguagePreferencesImpl
import com.caltarex.loggers.AppsflyerLogger
import com.caltarex.loggers.RemoteLogger
import com.ioc.Dependency

@Keep
interface AlohaCoreModule {
    @Dependency
    fun provideSharedPreferencesProvider(sharedPreferencesProvider: SharedPreferencesProviderImpl): SharedPreferencesProvider

    @Dependency
    fun provideLanguagePreferences(preferences: LanguagePreferencesImpl): LanguagePreferences

    @Dependency
    fun provideRemoteLogger(remoteLogger: CrashlyticsLogger): RemoteLogger

    @Dependency
    fun provideAppsflyerLogger(appsflyerLoggerImpl: AppsflyerLoggerImpl): AppsflyerLogger
}
