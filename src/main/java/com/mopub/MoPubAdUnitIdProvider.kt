/*
 * Picks the MoPub ad unit ID string resource for an ad placement from the build's version type.
 * The AdPlacement extension dispatches to one of three resolvers. Each resolver checks the turbo
 * flag first, then matches the version type to a string fetched through StringProvider.
 */
package com.mopub

import com.caltarex.ads.R
import com.caltarex.common.VersionType
import com.caltarex.common.extensions.isAlohaTurbo
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.StringProvider
import com.ioc.Dependency
import javax.inject.Singleton

@Dependency
@Singleton
class MoPubAdUnitIdProvider(
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val stringProvider: StringProvider
) {

    /**
     * These are the placements that have ad units; the getAdUnitId extension maps each one to its
     * resolver.
     */
    enum class AdPlacement {
        NEWS, NO_NEWS, WEB_PAGE_BOTTOM
    }

    /**
     * Internal, so callers outside the module go through AdPlacement.getAdUnitId.
     */
    internal fun getAdUnitIdForNews(): String {
        val versionType = buildConfigInfoProvider.getVersionType()

        // Order matters: isAlohaTurbo is tested before the version type, so a turbo build gets the
        // turbo ID whatever its version type is.
        return when {
            buildConfigInfoProvider.isAlohaTurbo() -> stringProvider.getString(R.string.mopub_turbo_news_ad_unit_id)
            versionType == VersionType.ALOHA -> stringProvider.getString(R.string.mopub_news_ad_unit_id)
            versionType == VersionType.FLY_REFURBISHED -> stringProvider.getString(R.string.flyrefub_mopub_news_ad_unit_id)
            versionType == VersionType.LITE -> stringProvider.getString(R.string.lite_mopub_news_ad_unit_id)
            versionType == VersionType.VERTEX -> stringProvider.getString(R.string.vertex_mopub_news_ad_unit_id)
            // Any other version type reaches the else branch and throws IllegalArgumentException,
            // so there is no default ID.
            versionType == VersionType.FLY -> stringProvider.getString(R.string.fly_mopub_news_ad_unit_id)
            else -> throw IllegalArgumentException("Unknown version type: $versionType")
        }
    }

    /**
     * Same branch order as the news resolver, but returns the empty_news resources used for
     * NO_NEWS.
     */
    internal fun getAdUnitIdForNoNews(): String {
        val versionType = buildConfigInfoProvider.getVersionType()

        return when {
            buildConfigInfoProvider.isAlohaTurbo() -> stringProvider.getString(R.string.mopub_turbo_empty_news_ad_unit_id)
            versionType == VersionType.ALOHA -> stringProvider.getString(R.string.mopub_empty_news_ad_unit_id)
            versionType == VersionType.FLY_REFURBISHED -> stringProvider.getString(R.string.flyrefub_mopub_empty_news_ad_unit_id)
            versionType == VersionType.LITE -> stringProvider.getString(R.string.lite_mopub_empty_news_ad_unit_id)
            versionType == VersionType.VERTEX -> stringProvider.getString(R.string.vertex_mopub_empty_news_ad_unit_id)
            versionType == VersionType.FLY -> stringProvider.getString(R.string.fly_mopub_empty_news_ad_unit_id)
            else -> throw IllegalArgumentException("Unknown version type: $versionType")
        }
    }

    /**
     * Returns the bottom resources for WEB_PAGE_BOTTOM, with the same branch order and
     * unknown-type throw as the other resolvers.
     */
    internal fun getAdUnitIdForWebPagesBottom(): String {
        val versionType = buildConfigInfoProvider.getVersionType()

        return when {
            buildConfigInfoProvider.isAlohaTurbo() -> stringProvider.getString(R.string.mopub_turbo_bottom_ad_unit_id)
            versionType == VersionType.ALOHA -> stringProvider.getString(R.string.mopub_bottom_ad_unit_id)
            versionType == VersionType.FLY_REFURBISHED -> stringProvider.getString(R.string.flyrefub_mopub_bottom_ad_unit_id)
            versionType == VersionType.LITE -> stringProvider.getString(R.string.lite_mopub_bottom_ad_unit_id)
            versionType == VersionType.VERTEX -> stringProvider.getString(R.string.vertex_mopub_bottom_ad_unit_id)
            versionType == VersionType.FLY -> stringProvider.getString(R.string.fly_mopub_bottom_ad_unit_id)
            else -> throw IllegalArgumentException("Unknown version type: $versionType")
        }
    }
}

/**
 * The when covers the enum with no else, so a new placement won't compile until it is mapped here.
 * For example, NO_NEWS on a FLY build yields fly_mopub_empty_news_ad_unit_id unless the turbo
 * check matches first.
 */
fun MoPubAdUnitIdProvider.AdPlacement.getAdUnitId(moPubAdUnitIdProvider: MoPubAdUnitIdProvider): String {
    return when (this) {
        MoPubAdUnitIdProvider.AdPlacement.NEWS -> moPubAdUnitIdProvider.getAdUnitIdForNews()
        MoPubAdUnitIdProvider.AdPlacement.NO_NEWS -> moPubAdUnitIdProvider.getAdUnitIdForNoNews()
        MoPubAdUnitIdProvider.AdPlacement.WEB_PAGE_BOTTOM -> moPubAdUnitIdProvider.getAdUnitIdForWebPagesBottom()
    }
}
