package com.caltarex

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.crashlytics.android.Crashlytics
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentStatus
import com.mopub.common.privacy.PersonalInfoManager

class MoPubConsentManager {

    /**
     * It invalidates a consent status set by MoPub internally for EU devices basing on preferences
     * */
    fun invalidateGdprConsentStatus(preferences: AlohaBrowserPreferences) {
        // The status is always explicit, taken from the user's personalized ads preference rather
        // than left to MoPub.
        val consentStatus =
            if (preferences.isPersonalizedAdsEnabled) ConsentStatus.EXPLICIT_YES else ConsentStatus.EXPLICIT_NO

        // Any failure here is swallowed, so MoPub keeps whatever consent status it already had and
        // initialization still reports success.
        try {
            // PersonalInfoManager's consent status setter is not public, so it is called via reflection
            val invalidatePrivatePolicies = PersonalInfoManager::class.java
                    .getDeclaredMethod("changeConsentStateFromDialog", ConsentStatus::class.java)
            // Needed because the method is not public; invoke would otherwise throw
            // IllegalAccessException.
            invalidatePrivatePolicies.isAccessible = true

            invalidatePrivatePolicies.invoke(MoPub.getPersonalInformationManager(), consentStatus)
        } catch (ex: Exception) {
            try {
                // Logging is wrapped separately so a failing Crashlytics call cannot escape this
                // method.
                Crashlytics.logException(ex)
            } catch (secondUnknown: Exception) {
                //do nothing
            }
            ex.printStackTrace()
        }
    }

}
