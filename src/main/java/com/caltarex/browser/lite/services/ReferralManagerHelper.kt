package com.caltarex.browser.lite.services

/**
 * The user's country as the referral parameters need it.
 */
interface ReferralManagerHelper {
    fun getCountryCode(): String?
    fun isBingCountry(): Boolean
    fun isUs(): Boolean
}
