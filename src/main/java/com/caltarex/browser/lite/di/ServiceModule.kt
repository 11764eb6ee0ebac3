/*
 * Declares Retrofit service proxies and one VPN logging binding for the dependency container.
 * Every Retrofit-backed provider takes the shared Retrofit instance and calls create, which builds
 * a runtime implementation of the given interface, so all these services share that instance's
 * base URL, converters and HTTP client. Some providers are scoped with @Singleton and others carry
 * no scope.
 */
package com.caltarex.browser.lite.di

import com.caltarex.ads.provider.BlockedAdPagesService
import com.caltarex.bookmarks.BookmarksService
import com.caltarex.browser.inapps.BillingService
import com.caltarex.common.config.ConfigService
import com.caltarex.common.loggers.AlohaVpnLogService
import com.caltarex.common.service.country.CountryService
import com.caltarex.feedback.FeedbackService
import com.caltarex.gdpr.GdprService
import com.caltarex.news.provider.NewsService
import com.caltarex.speeddial.headerview.tiles.service.TilesService
import com.caltarex.speeddial.service.SpeedDialService
import com.caltarex.suggestions.top_sites.TopSitesService
import com.caltarex.suggestions.trending.TrendingSearchesService
import com.caltarex.vpnclient.VpnLogService
import com.caltarex.vpncore.repository.VpnApiService
import com.caltarex.vpncore.repository.VpnLogApiService
import com.ioc.Dependency
import javax.inject.Singleton
import kotlin.jvm.JvmStatic
import retrofit2.Retrofit

@Suppress("unused")
object ServiceModule {

    @Dependency
    @JvmStatic
    fun trendingSearchesService(retrofit: Retrofit): TrendingSearchesService =
        retrofit.create(TrendingSearchesService::class.java)

    @Dependency
    @JvmStatic
    fun getGdprService(retrofit: Retrofit): GdprService =
        retrofit.create(GdprService::class.java)

    @Dependency
    @JvmStatic
    fun getBillingService(retrofit: Retrofit): BillingService =
        retrofit.create(BillingService::class.java)

    @Dependency
    @JvmStatic
    fun bookmarksService(retrofit: Retrofit): BookmarksService =
        retrofit.create(BookmarksService::class.java)

    @Dependency
    @JvmStatic
    fun getBlockedAdPagesService(retrofit: Retrofit): BlockedAdPagesService =
        retrofit.create(BlockedAdPagesService::class.java)

    @Dependency
    @Singleton
    @JvmStatic
    fun tilesService(retrofit: Retrofit): TilesService =
        retrofit.create(TilesService::class.java)

    @Dependency
    @Singleton
    @JvmStatic
    fun feedbackService(retrofit: Retrofit): FeedbackService =
        retrofit.create(FeedbackService::class.java)

    @Dependency
    @Singleton
    @JvmStatic
    fun newsService(retrofit: Retrofit): NewsService =
        retrofit.create(NewsService::class.java)

    /**
     * Despite its name, this returns the VpnLogApiService network proxy, which is a separate type
     * from the VpnLogService bound at the end of this module.
     */
    @Dependency
    @Singleton
    @JvmStatic
    fun vpnLogService(retrofit: Retrofit): VpnLogApiService =
        retrofit.create(VpnLogApiService::class.java)

    @Dependency
    @Singleton
    @JvmStatic
    fun speedDialService(retrofit: Retrofit): SpeedDialService =
        retrofit.create(SpeedDialService::class.java)

    @Dependency
    @JvmStatic
    fun configService(retrofit: Retrofit): ConfigService =
        retrofit.create(ConfigService::class.java)

    @Dependency
    @JvmStatic
    fun countryService(retrofit: Retrofit): CountryService =
        retrofit.create(CountryService::class.java)

    @Dependency
    @JvmStatic
    fun vpnApiService(retrofit: Retrofit): VpnApiService =
        retrofit.create(VpnApiService::class.java)

    @Dependency
    @JvmStatic
    fun topSitesService(retrofit: Retrofit): TopSitesService =
        retrofit.create(TopSitesService::class.java)

    /**
     * Binds the VpnLogService interface to whatever AlohaVpnLogService the container builds,
     * returning it unchanged, so any code that asks for VpnLogService gets that logger.
     */
    @Dependency
    @Singleton
    @JvmStatic
    fun provideVpnLogService(vpnLogService: AlohaVpnLogService): VpnLogService {
        return vpnLogService
    }
}
