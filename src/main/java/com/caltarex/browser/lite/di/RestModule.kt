/*
 * Supplies the network objects used for injection. One Gson feeds the converter of one Retrofit.
 * That Retrofit turns JSON bodies into objects and lets service methods return RxJava2 types. A
 * VPN server list provider is built over the VPN API.
 */
package com.caltarex.browser.lite.di

import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.StringProvider
import com.caltarex.vpncore.repository.VpnApiService
import com.caltarex.vpncore.repository.VpnServersListProvider
import com.caltarex.vpncore.repository.VpnServersListProviderImpl
import com.google.gson.Gson
import com.ioc.Dependency
import javax.inject.Singleton
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Providers of the shared network objects; RetrofitSingleton and GsonSingleton hold what they
 * build.
 */
@Suppress("unused")
object RestModule {

    /**
     * The same Gson instance is passed into provideRetrofit, so the converter parses with it.
     */
    @Dependency
    @Singleton
    @JvmStatic
    fun provideGson(): Gson = Gson()

    /**
     * One Retrofit for every service: relative v1/ paths resolve against the api_endpoint string.
     */
    @Dependency
    @Singleton
    @JvmStatic
    fun provideRetrofit(stringProvider: StringProvider, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(stringProvider.baseApiEndpoint)
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    @Dependency
    @JvmStatic
    fun provideVpnServersListProvider(
        api: VpnApiService,
        countrySettingsProvider: CountrySettingsProvider,
        buildConfigInfoProvider: BuildConfigInfoProvider
    ): VpnServersListProvider =
        VpnServersListProviderImpl(api, countrySettingsProvider.code.orEmpty(), buildConfigInfoProvider)
}
