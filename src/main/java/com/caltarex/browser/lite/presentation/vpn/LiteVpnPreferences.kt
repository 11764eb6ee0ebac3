/*
 * Stores the VPN premium flag and the time of its last check as delegated properties, each bound
 * to a key in Names. Each delegate is built once, at construction, by matching the hash of the
 * value type's class name against the type hashes that Preferences exposes, then wrapping the
 * chosen typed storage in a PreferenceField. isOneDayPassed is derived from the stored check time.
 */
package com.caltarex.browser.lite.presentation.vpn

import com.caltarex.common.utils.Preferences
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty

class LiteVpnPreferences(preferences: Preferences) {

    object Names {
        const val PREFS_KEY_IS_VPN_PREMIUM_USER = "isVpnPremiumUser"
        const val PREFS_KEY_IS_LAST_TIME_CHECK_VPN_PREMIUM_USER = "lastTimeCheckVpnPremiumUser"
    }

    private val vpnPremiumUserProperty: ReadWriteProperty<LiteVpnPreferences, Boolean> = run {
        // Pick the typed storage matching the value's class
        val typeHashCode = Boolean::class.javaObjectType.canonicalName.hashCode()
        @Suppress("UNCHECKED_CAST")
        val typedPreferences = when (typeHashCode) {
            preferences.booleanHashCode -> Preferences.BooleanPreferences()
            preferences.stringHashCode -> Preferences.StringPreferences()
            preferences.integerHashCode -> Preferences.IntPreferences()
            preferences.longHashCode -> Preferences.LongPreferences()
            preferences.floatHashCode -> Preferences.FloatPreferences()
            else -> throw Preferences.PreferencesException(
                "Preferences for type " + Boolean::class.javaObjectType.canonicalName + " not found")
        } as Preferences.TypedPreferences<Boolean>
        Preferences.PreferenceField(preferences, typedPreferences, Names.PREFS_KEY_IS_VPN_PREMIUM_USER, false)
    }
    var isVpnPremiumUser by vpnPremiumUserProperty

    private val lastTimeCheckProperty: ReadWriteProperty<LiteVpnPreferences, Long> = run {
        // Pick the typed storage matching the value's class
        val typeHashCode = Long::class.javaObjectType.canonicalName.hashCode()
        @Suppress("UNCHECKED_CAST")
        val typedPreferences = when (typeHashCode) {
            preferences.booleanHashCode -> Preferences.BooleanPreferences()
            preferences.stringHashCode -> Preferences.StringPreferences()
            preferences.integerHashCode -> Preferences.IntPreferences()
            preferences.longHashCode -> Preferences.LongPreferences()
            preferences.floatHashCode -> Preferences.FloatPreferences()
            else -> throw Preferences.PreferencesException(
                "Preferences for type " + Long::class.javaObjectType.canonicalName + " not found")
        } as Preferences.TypedPreferences<Long>
        // The last argument is System.currentTimeMillis(), read once when this object is built and
        // not on each access.
        Preferences.PreferenceField(preferences, typedPreferences, Names.PREFS_KEY_IS_LAST_TIME_CHECK_VPN_PREMIUM_USER, System.currentTimeMillis())
    }
    var lastTimeCheckVpnPremiumUser by lastTimeCheckProperty

    val isOneDayPassed: Boolean
        get() {
            // Gives the milliseconds elapsed since the stored check, and a check time in the
            // future makes this negative.
            val difference = System.currentTimeMillis() - lastTimeCheckVpnPremiumUser
            val delta = TimeUnit.MILLISECONDS.toDays(difference)
            // toDays truncates, so 23 h 59 min gives 0 and false, 86,400,000 ms gives 1 and true,
            // and a negative difference gives false.
            return delta >= 1
        }
}
