/*
 * Builds one GetCountryService on the first get and returns that cached service on later calls.
 * The service is wired from the shared instances that other holders return, plus a new
 * single-thread executor and a new ApiErrorEventLogger over the Amplitude logger. onCleared
 * empties the static field, so the next get assembles a fresh service.
 */
package com.caltarex.common.service.country;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.browser.lite.di.UtilsModuleKt;
import com.caltarex.browser.lite.domain.amplitude.AmplitudeUserPropertiesUpdaterImplSingleton;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.ApiErrorEventLogger;

import retrofit2.RetrofitSingleton;

/**
 * Singleton class for holding unique instance of GetCountryService
 */
@Keep
public final class GetCountryServiceSingleton {

    public static GetCountryService singleton;

    public final static GetCountryServiceSingleton instance = new GetCountryServiceSingleton();

    @Keep
    @NonNull
    public static GetCountryService get() {
        if (singleton != null) return singleton;
        // Each shared dependency comes from its own holder's get, which may build it during this
        // call. The executor and the error logger are created here, so every rebuild after
        // onCleared gets new ones.
        singleton = new GetCountryService(
                UtilsModuleKt.newSingleThreadExecutor(),
                ServiceModule.countryService(RetrofitSingleton.get()),
                new ApiErrorEventLogger(AmplitudeLoggerSingleton.get()),
                AmplitudeUserPropertiesUpdaterImplSingleton.get(),
                CrashlyticsLoggerSingleton.get(),
                ApplicationModuleKt.context(),
                CountrySettingsSingleton.get()
        );
        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
