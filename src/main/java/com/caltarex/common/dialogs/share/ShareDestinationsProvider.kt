/*
 * Picks which share apps the dialog offers. A country-specific order of eight apps is filtered
 * down to the ones installed on the device, and the first two that remain are followed by MORE.
 * The country comes from CountrySettings, checked first by the code jp and then through its region
 * helpers, and the first matching branch wins. getShareDestinations is the entry point the dialog
 * uses; the sort order only decides which two apps are kept when more are installed.
 */
package com.caltarex.common.dialogs.share

import com.caltarex.common.CountrySettings
import com.caltarex.common.utils.IntentUtils
import com.caltarex.di.LocalizedApplicationContextProvider

class ShareDestinationsProvider(private val countrySettings: CountrySettings, private val contextProvider: LocalizedApplicationContextProvider) {

    fun getCustomDestinationSortForCountry(): List<ShareDestination> {
        // A missing code is treated as us, so it never takes the jp branch, but the region checks
        // below still run.
        val countryCode = countrySettings.code ?: "us"

        return when (countryCode.toLowerCase()) {
            "jp" -> listOf(ShareDestination.LINE,
                    ShareDestination.FACEBOOK,
                    ShareDestination.TWITTER,
                    ShareDestination.VK,
                    ShareDestination.FACEBOOK_MESSENGER,
                    ShareDestination.KA_TALK,
                    ShareDestination.WE_CHAT,
                    ShareDestination.WHATS_APP)
            else -> {
                // The checks run in this order, so a country that matches more than one helper
                // gets the first matching list.
                if (countrySettings.isChineseCountry()) {
                    listOf(ShareDestination.WE_CHAT,
                            ShareDestination.FACEBOOK,
                            ShareDestination.TWITTER,
                            ShareDestination.VK,
                            ShareDestination.FACEBOOK_MESSENGER,
                            ShareDestination.KA_TALK,
                            ShareDestination.LINE,
                            ShareDestination.WHATS_APP)
                } else if (countrySettings.isKorea()) {

                    listOf(ShareDestination.KA_TALK,
                            ShareDestination.FACEBOOK,
                            ShareDestination.TWITTER,
                            ShareDestination.VK,
                            ShareDestination.FACEBOOK_MESSENGER,
                            ShareDestination.WE_CHAT,
                            ShareDestination.LINE,
                            ShareDestination.WHATS_APP)
                } else if (countrySettings.isRussianCommonwealth()) {

                    listOf(ShareDestination.VK,
                            ShareDestination.FACEBOOK,
                            ShareDestination.TWITTER,
                            ShareDestination.FACEBOOK_MESSENGER,
                            ShareDestination.WHATS_APP,
                            ShareDestination.WE_CHAT,
                            ShareDestination.KA_TALK,
                            ShareDestination.LINE)
                } else {
                    listOf(ShareDestination.FACEBOOK,
                            ShareDestination.TWITTER,
                            ShareDestination.VK,
                            ShareDestination.FACEBOOK_MESSENGER,
                            ShareDestination.WHATS_APP,
                            ShareDestination.WE_CHAT,
                            ShareDestination.KA_TALK,
                            ShareDestination.LINE)
                }
            }
        }
    }


    fun getShareDestinations(): List<ShareDestination> {
        val destinations = getCustomDestinationSortForCountry()

        val filtered = ArrayList<ShareDestination>()

        destinations.forEach {
            // Each candidate is kept only if its package is installed, and the country order is
            // preserved.
            if (IntentUtils.isAppInstalled(it.applicationPackageName, contextProvider.context())) {
                filtered.add(it)
            }
        }

        // Keeps at most two apps and always appends MORE, so the result has one to three entries.
        // For example, three installed apps give the first two in order plus MORE, and no
        // installed apps give just MORE.
        return filtered.take(2).plus(ShareDestination.MORE)
    }


}
