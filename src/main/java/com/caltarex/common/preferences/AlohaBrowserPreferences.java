/*
 * Maps each setting to a fixed key and a default over the wrapped Preferences: flags through
 * getBoolean and putBoolean, counters and ids through getInt and putInt, times through getLong and
 * putLong, one float, and several strings. A getter and its setter share one key string, so the
 * setter's last write is what the getter returns; a key never written yields the default given in
 * the getter. Listener registration is handed straight to Preferences. The class keeps no other
 * state.
 */
package com.caltarex.common.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.common.utils.Preferences;

/**
 * The browser's named settings over {@link Preferences}. Every write goes through its put methods,
 * so listeners added with {@link #addPrefsListener} hear each key written here. Purchase flags
 * ("noAdsPurchased", "isPremiumUser") are only ever set by the billing code.
 */
public class AlohaBrowserPreferences {

    /**
     * The only field, so two instances over the same Preferences always read the same values.
     */
    private final Preferences preferences;

    /**
     * The reference is stored as given, so writes made here and writes made through the same
     * Preferences elsewhere land in one place.
     */
    public AlohaBrowserPreferences(@NonNull Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns the object passed to the constructor; a key read or written through it is the same
     * value the methods here use.
     */
    @NonNull
    public Preferences getSharedPreferences() { return preferences; }

    /**
     * Registration is delegated unchanged, so when and for which keys a listener is called is
     * decided by Preferences.
     */
    public void addPrefsListener(@NonNull SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.addPrefsListener(listener);
    }

    public void removePrefsListener(@NonNull SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.removePrefsListener(listener);
    }

    /** Minutes a news ad stays before it is replaced. */
    public long getAdsRotationPeriodMinutes() { return preferences.getInt("adsRotationPeriodMinutes", 2); }
    /**
     * The value stays an int: the getter reads this key with getInt and only widens the result, so
     * a stored 5 comes back as 5L and an unset key as 2L.
     */
    public void setAdsRotationPeriodMinutes(int value) { preferences.putInt("adsRotationPeriodMinutes", value); }

    /**
     * No setter sits beside this getter here; it returns true until false is stored under
     * "showPremiumStars".
     */
    public boolean getShowPremiumStars() { return preferences.getBoolean("showPremiumStars", true); }

    /**
     * This key is upper case, unlike most here. Getter and setter must keep the exact string,
     * since the key is the only link to a value already stored on a device.
     */
    public boolean isDefaultBrowser() { return preferences.getBoolean("IS_DEFAULT_BROWSER", false); }
    public void setDefaultBrowser(boolean value) { preferences.putBoolean("IS_DEFAULT_BROWSER", value); }

    /**
     * Reads false until true is written, so an unset key means no purchase.
     */
    public boolean isNoAdsPurchased() { return preferences.getBoolean("noAdsPurchased", false); }
    public void setNoAdsPurchased(boolean value) { preferences.putBoolean("noAdsPurchased", value); }

    /**
     * The method names say subscription but the key is "isPremiumUser"; changing the string would
     * make every stored value read as false.
     */
    public boolean isPremiumSubscriptionPurchased() { return preferences.getBoolean("isPremiumUser", false); }
    public void setPremiumSubscriptionPurchased(boolean value) { preferences.putBoolean("isPremiumUser", value); }

    public boolean isOptedOut() { return preferences.getBoolean("isOptedOut", false); }
    public void setOptedOut(boolean value) { preferences.putBoolean("isOptedOut", value); }

    /**
     * The engine is kept as a bare int, 0 when unset; which engine each number selects is decided
     * by the code reading it.
     */
    public int getSearchEngine() { return preferences.getInt("searchEngine", 0); }
    public void setSearchEngine(int value) { preferences.putInt("searchEngine", value); }

    public boolean getAlohaFindForceSwitchPerformed() { return preferences.getBoolean("alohaFindForceSwitchPerformed", false); }
    public void setAlohaFindForceSwitchPerformed(boolean value) { preferences.putBoolean("alohaFindForceSwitchPerformed", value); }

    /**
     * Off until the setter stores true.
     */
    public boolean getDisableHttpRequestsEnabled() { return preferences.getBoolean("disableHttpRequestsEnabled", false); }
    public void setDisableHttpRequestsEnabled(boolean value) { preferences.putBoolean("disableHttpRequestsEnabled", value); }

    /**
     * This flag and every other getter whose key ends in "Shown" default to false, so each reads
     * as not yet shown until its setter stores true.
     */
    public boolean isAlohaShortcutDialogShown() { return preferences.getBoolean("isAlohaShortcutDialogShown", false); }
    public void setAlohaShortcutDialogShown(boolean value) { preferences.putBoolean("isAlohaShortcutDialogShown", value); }

    public boolean isAlohaShortcutSet() { return preferences.getBoolean("isAlohaShortcutSet", false); }
    public void setAlohaShortcutSet(boolean value) { preferences.putBoolean("isAlohaShortcutSet", value); }

    public boolean isAppUpdateAvailable() { return preferences.getBoolean("isAppUpdateAvailable", false); }
    public void setAppUpdateAvailable(boolean value) { preferences.putBoolean("isAppUpdateAvailable", value); }

    /**
     * Do Not Track reads as off until it is switched on.
     */
    public boolean isDoNotTrackEnabled() { return preferences.getBoolean("isDoNotTrackEnabled", false); }
    public void setDoNotTrackEnabled(boolean value) { preferences.putBoolean("isDoNotTrackEnabled", value); }

    public boolean isIncognito() { return preferences.getBoolean("isIncognito", false); }
    public void setIncognito(boolean value) { preferences.putBoolean("isIncognito", value); }

    public boolean isUserPaidForSubscription() { return preferences.getBoolean("isUserPaidForSubscription", false); }
    public void setUserPaidForSubscription(boolean value) { preferences.putBoolean("isUserPaidForSubscription", value); }

    public boolean isOptOutRequestsSent() { return preferences.getBoolean("isOptOutRequestsSent", false); }
    public void setOptOutRequestsSent(boolean value) { preferences.putBoolean("isOptOutRequestsSent", value); }

    public boolean getShouldSendOptOutRequests() { return preferences.getBoolean("shouldSendOptOutRequests", false); }
    public void setShouldSendOptOutRequests(boolean value) { preferences.putBoolean("shouldSendOptOutRequests", value); }

    /**
     * Whether the passcode is enabled is kept apart from the passcode string under "passcode";
     * setting one leaves the other as it was.
     */
    public boolean isPasscodeEnabled() { return preferences.getBoolean("isPasscodeEnabled", false); }
    public void setPasscodeEnabled(boolean value) { preferences.putBoolean("isPasscodeEnabled", value); }

    public boolean isPrivateModePasscodeButtonShown() { return preferences.getBoolean("isPrivateModePasscodeButtonShown", false); }
    public void setPrivateModePasscodeButtonShown(boolean value) { preferences.putBoolean("isPrivateModePasscodeButtonShown", value); }

    public boolean isSecureDownloadsSnackShown() { return preferences.getBoolean("isSecureDownloadsSnackShown", false); }
    public void setSecureDownloadsSnackShown(boolean value) { preferences.putBoolean("isSecureDownloadsSnackShown", value); }

    public boolean isRateAppDialogShown() { return preferences.getBoolean("isRateAppDialogShown", false); }
    public void setRateAppDialogShown(boolean value) { preferences.putBoolean("isRateAppDialogShown", value); }

    public boolean isSetDefaultBrowserDialogShown() { return preferences.getBoolean("isSetDefaultBrowserDialogShown", false); }
    public void setSetDefaultBrowserDialogShown(boolean value) { preferences.putBoolean("isSetDefaultBrowserDialogShown", value); }

    /**
     * Uses its own key, separate from "isSetDefaultBrowserDialogShown", so each flag must be
     * written on its own.
     */
    public boolean isSetDefaultBrowserDialogShownAfterOneMonth() { return preferences.getBoolean("isSetDefaultBrowserDialogShownAfterOneMonth", false); }
    public void setSetDefaultBrowserDialogShownAfterOneMonth(boolean value) { preferences.putBoolean("isSetDefaultBrowserDialogShownAfterOneMonth", value); }

    public boolean isShareAlohaWithFriendsComplete() { return preferences.getBoolean("isShareAlohaWithFriendsComplete", false); }
    public void setShareAlohaWithFriendsComplete(boolean value) { preferences.putBoolean("isShareAlohaWithFriendsComplete", value); }

    public boolean isSpeedDialSetAsDefaultBlockHidden() { return preferences.getBoolean("isSpeedDialSetAsDefaultBlockHidden", false); }
    public void setSpeedDialSetAsDefaultBlockHidden(boolean value) { preferences.putBoolean("isSpeedDialSetAsDefaultBlockHidden", value); }

    public boolean isUserSentToSettingsToResetDefaultBrowser() { return preferences.getBoolean("isUserSentToSettingsToResetDefaultBrowser", false); }
    public void setUserSentToSettingsToResetDefaultBrowser(boolean value) { preferences.putBoolean("isUserSentToSettingsToResetDefaultBrowser", value); }

    /**
     * The four on-exit flags, for history, cookies, normal tabs and private tabs, are independent
     * keys that all default to false, so none applies until its setter stores true.
     */
    public boolean getShouldClearBrowsingHistoryOnExit() { return preferences.getBoolean("shouldClearBrowsingHistoryOnExit", false); }
    public void setShouldClearBrowsingHistoryOnExit(boolean value) { preferences.putBoolean("shouldClearBrowsingHistoryOnExit", value); }

    public boolean getShouldClearCookiesOnExit() { return preferences.getBoolean("shouldClearCookiesOnExit", false); }
    public void setShouldClearCookiesOnExit(boolean value) { preferences.putBoolean("shouldClearCookiesOnExit", value); }

    public boolean getShouldCloseNormalTabsOnExit() { return preferences.getBoolean("shouldCloseNormalTabsOnExit", false); }
    public void setShouldCloseNormalTabsOnExit(boolean value) { preferences.putBoolean("shouldCloseNormalTabsOnExit", value); }

    public boolean getShouldClosePrivateTabsOnExit() { return preferences.getBoolean("shouldClosePrivateTabsOnExit", false); }
    public void setShouldClosePrivateTabsOnExit(boolean value) { preferences.putBoolean("shouldClosePrivateTabsOnExit", value); }

    /**
     * Fingerprint use has its own flag, separate from isPasscodeEnabled, and defaults to false.
     */
    public boolean isFingerprintEnabled() { return preferences.getBoolean("isFingerprintEnabled", false); }
    public void setFingerprintEnabled(boolean value) { preferences.putBoolean("isFingerprintEnabled", value); }

    /**
     * Defaults to true, as does every getter that follows up to getHttpsEverywhereEnabled. With no
     * stored value these read as on, and only an explicit false turns them off.
     */
    public boolean isScreenshotsMakingAllowed() { return preferences.getBoolean("isScreenshotsMakingAllowed", true); }
    public void setScreenshotsMakingAllowed(boolean value) { preferences.putBoolean("isScreenshotsMakingAllowed", value); }

    /**
     * Reads true until false is stored; if the key is removed it reads true again.
     */
    public boolean getFirstTimeRunApp() { return preferences.getBoolean("firstTimeRunApp", true); }
    public void setFirstTimeRunApp(boolean value) { preferences.putBoolean("firstTimeRunApp", value); }

    public boolean isCrashReportingEnabled() { return preferences.getBoolean("isCrashReportingEnabled", true); }
    public void setCrashReportingEnabled(boolean value) { preferences.putBoolean("isCrashReportingEnabled", value); }

    public boolean isPersonalizedAdsEnabled() { return preferences.getBoolean("isPersonalizedAdsEnabled", true); }
    public void setPersonalizedAdsEnabled(boolean value) { preferences.putBoolean("isPersonalizedAdsEnabled", value); }

    public boolean isUxImprovementProgramEnabled() { return preferences.getBoolean("isUxImprovementProgramEnabled", true); }
    public void setUxImprovementProgramEnabled(boolean value) { preferences.putBoolean("isUxImprovementProgramEnabled", value); }

    /**
     * Another upper-case key; its string must match the one already stored, or the saved choice is
     * lost.
     */
    public boolean isFrequentlyVisitedEnabled() { return preferences.getBoolean("TOGGLE_FREQUENTLY_VISITED", true); }
    public void setFrequentlyVisitedEnabled(boolean value) { preferences.putBoolean("TOGGLE_FREQUENTLY_VISITED", value); }

    public boolean getShouldShowExitConfirmation() { return preferences.getBoolean("shouldShowExitConfirmation", true); }
    public void setShouldShowExitConfirmation(boolean value) { preferences.putBoolean("shouldShowExitConfirmation", value); }

    public boolean getShowStartPageOnStartApp() { return preferences.getBoolean("showStartPageOnStartApp", true); }
    public void setShowStartPageOnStartApp(boolean value) { preferences.putBoolean("showStartPageOnStartApp", value); }

    public boolean getHttpsEverywhereEnabled() { return preferences.getBoolean("httpsEverywhereEnabled", true); }
    public void setHttpsEverywhereEnabled(boolean value) { preferences.putBoolean("httpsEverywhereEnabled", value); }

    /**
     * Unlike its neighbours, night mode defaults to false.
     */
    public boolean isNightModeEnabled() { return preferences.getBoolean("isNightModeEnabled", false); }
    public void setNightModeEnabled(boolean value) { preferences.putBoolean("isNightModeEnabled", value); }

    /**
     * Suggestions default to on, like the group above.
     */
    public boolean isSuggestionsEnabled() { return preferences.getBoolean("isSuggestionsEnabled", true); }
    public void setSuggestionsEnabled(boolean value) { preferences.putBoolean("isSuggestionsEnabled", value); }

    /**
     * Reads 0 when no update version code has been stored.
     */
    public int getAvailableAppUpdateVersionCode() { return preferences.getInt("availableAppUpdateVersionCode", 0); }
    public void setAvailableAppUpdateVersionCode(int value) { preferences.putInt("availableAppUpdateVersionCode", value); }

    /**
     * The delay index and "lockDelay" are separate ints; writing one does not update the other.
     */
    public int getAutoLockDelayNameIndex() { return preferences.getInt("autoLockDelayNameIndex", 0); }
    public void setAutoLockDelayNameIndex(int value) { preferences.putInt("autoLockDelayNameIndex", value); }

    public int getLockDelay() { return preferences.getInt("lockDelay", 0); }
    public void setLockDelay(int value) { preferences.putInt("lockDelay", value); }

    /**
     * Only a plain read and write are offered, so a counter kept here is raised by reading it,
     * adding one and writing it back; it reads 0 until first written.
     */
    public int getLaunchNumberForDefaultBrowser() { return preferences.getInt("launchNumberForDefaultBrowser", 0); }
    public void setLaunchNumberForDefaultBrowser(int value) { preferences.putInt("launchNumberForDefaultBrowser", value); }

    public int getLockArea() { return preferences.getInt("lockArea", 0); }
    public void setLockArea(int value) { preferences.putInt("lockArea", value); }

    /**
     * Reads 0 until a build number is stored.
     */
    public int getLatestVersionBuild() { return preferences.getInt("latestVersionBuild", 0); }
    public void setLatestVersionBuild(int value) { preferences.putInt("latestVersionBuild", value); }

    /**
     * Favourites, news clicks and sessions are separate counters, each 0 when unset.
     */
    public int getFavoritesCount() { return preferences.getInt("favoritesCount", 0); }
    public void setFavoritesCount(int value) { preferences.putInt("favoritesCount", value); }

    public int getNewsClicked() { return preferences.getInt("newsClicked", 0); }
    public void setNewsClicked(int value) { preferences.putInt("newsClicked", value); }

    public int getSessionsCount() { return preferences.getInt("sessionsCount", 0); }
    public void setSessionsCount(int value) { preferences.putInt("sessionsCount", value); }

    public int getRevcontentOffset() { return preferences.getInt("revcontentOffset", 0); }
    public void setRevcontentOffset(int value) { preferences.putInt("revcontentOffset", value); }

    /**
     * No setter here either; it reads false until true is stored under this key.
     */
    public boolean shouldUseDoubleAdsLayout() { return preferences.getBoolean("shouldUseDoubleAdsLayout", false); }

    public int getTaboolaClicksCounter() { return preferences.getInt("taboolaClicksCounter", 0); }
    public void setTaboolaClicksCounter(int value) { preferences.putInt("taboolaClicksCounter", value); }

    /**
     * Defaults to 1, one of only two int getters here with a non-zero default; the other is
     * getAdsRotationPeriodMinutes, with 2.
     */
    public int getCurrentPublicSpeedDialThemeId() { return preferences.getInt("currentPublicSpeedDialThemeId", 1); }
    public void setCurrentPublicSpeedDialThemeId(int value) { preferences.putInt("currentPublicSpeedDialThemeId", value); }

    /**
     * Attempts start at 0 and stay at whatever the setter last stored.
     */
    public int getRetryEnterPasswordAttempts() { return preferences.getInt("retryEnterPasswordAttempts", 0); }
    public void setRetryEnterPasswordAttempts(int value) { preferences.putInt("retryEnterPasswordAttempts", value); }

    /**
     * Every getLong in this class defaults to 0L, so a time that was never written reads the same
     * as a stored 0.
     */
    public long getDefaultBrowserDialogCancelDate() { return preferences.getLong("defaultBrowserDialogCancelDate", 0L); }
    public void setDefaultBrowserDialogCancelDate(long value) { preferences.putLong("defaultBrowserDialogCancelDate", value); }

    public long getLastBrowserUpdateCheckTime() { return preferences.getLong("lastBrowserUpdateCheckTime", 0L); }
    public void setLastBrowserUpdateCheckTime(long value) { preferences.putLong("lastBrowserUpdateCheckTime", value); }

    public long getLastSessionCountUpdate() { return preferences.getLong("lastSessionCountUpdate", 0L); }
    public void setLastSessionCountUpdate(long value) { preferences.putLong("lastSessionCountUpdate", value); }

    public long getLatestTilesLoadTime() { return preferences.getLong("latestTilesLoadTime", 0L); }
    public void setLatestTilesLoadTime(long value) { preferences.putLong("latestTilesLoadTime", value); }

    public long getLatestTrendingSearchesRequestTime() { return preferences.getLong("latestTrendingSearchesRequestTime", 0L); }
    public void setLatestTrendingSearchesRequestTime(long value) { preferences.putLong("latestTrendingSearchesRequestTime", value); }

    public long getRevcontentResetTime() { return preferences.getLong("revcontentResetTime", 0L); }
    public void setRevcontentResetTime(long value) { preferences.putLong("revcontentResetTime", value); }

    /**
     * "lastTimeRetry" and "lastTimePasswordEnter" are separate keys; updating one leaves the other
     * as it was.
     */
    public long getLastTimeRetry() { return preferences.getLong("lastTimeRetry", 0L); }
    public void setLastTimeRetry(long value) { preferences.putLong("lastTimeRetry", value); }

    public long getLastTimePasswordEnter() { return preferences.getLong("lastTimePasswordEnter", 0L); }
    public void setLastTimePasswordEnter(long value) { preferences.putLong("lastTimePasswordEnter", value); }

    /**
     * Reads 0f until a diagonal is stored.
     */
    public float getDisplayDiagonalInches() { return preferences.getFloat("displayDiagonalInches", 0f); }
    public void setDisplayDiagonalInches(float value) { preferences.putFloat("displayDiagonalInches", value); }

    /**
     * These string getters may return null when nothing is stored, and their setters accept null.
     */
    public @Nullable String getCountryCode() { return preferences.getString("countryCode", null); }
    public void setCountryCode(@Nullable String value) { preferences.putString("countryCode", value); }

    public @Nullable String getCountryName() { return preferences.getString("countryName", null); }
    public void setCountryName(@Nullable String value) { preferences.putString("countryName", value); }

    /**
     * Getters marked NonNull read through getStringNonNull with a fallback, so callers need no
     * null check.
     */
    public @NonNull String getPasscode() { return preferences.getStringNonNull("passcode", ""); }
    public void setPasscode(String value) { preferences.putString("passcode", value); }

    /**
     * Nothing in this class creates the id; it only keeps what setUniqueUserId writes.
     */
    public @NonNull String getUniqueUserId() { return preferences.getStringNonNull("uniqueUserId", ""); }
    public void setUniqueUserId(String value) { preferences.putString("uniqueUserId", value); }

    public @NonNull String getInstallReferrer() { return preferences.getStringNonNull("installReferrer", ""); }
    public void setInstallReferrer(String value) { preferences.putString("installReferrer", value); }

    public @NonNull String getPidValue() { return preferences.getStringNonNull("pidValue", ""); }
    public void setPidValue(String value) { preferences.putString("pidValue", value); }

    public @NonNull String getXSource() { return preferences.getStringNonNull("xSource", ""); }
    public void setXSource(String value) { preferences.putString("xSource", value); }

    /**
     * The offsets are kept as one string; splitting or parsing them is left to the code that reads
     * it.
     */
    public @NonNull String getSpeedDialTilesOffsetString() { return preferences.getStringNonNull("speedDialTilesOffsetString", ""); }
    public void setSpeedDialTilesOffsetString(String value) { preferences.putString("speedDialTilesOffsetString", value); }

    /**
     * The news country has its own key, apart from "countryCode", so the two can differ.
     */
    public @Nullable String getNewsCountryCode() { return preferences.getString("newsCountryCode", null); }
    public void setNewsCountryCode(@Nullable String value) { preferences.putString("newsCountryCode", value); }
}
