/*
 * Serves every settings role from one object. Most getters and setters read or write
 * AlohaBrowserPreferences directly, listener bookkeeping goes to the brightness and incognito
 * managers, and a few values are derived. Passcode retry state lives in three fields mirrored to
 * preferences; the constructor restores them and each method that changes them saves all three, so
 * a lockout survives a restart. Theme changes go both to preferences and to a BehaviorSubject. The
 * search engine and news country fall back to defaults when preferences hold nothing usable.
 */
package com.caltarex.browser.lite.settings;

import android.content.ContentResolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.data.speed_dial_theme.SpeedDialThemeProvider;
import com.caltarex.common.CountrySettings;
import com.caltarex.common.preferences.AlohaBrowserPreferences;
import com.caltarex.common.settings.DefaultBrowserSettings;
import com.caltarex.common.settings.PrivacySettings;
import com.caltarex.common.settings.incognito.IncognitoModeListener;
import com.caltarex.common.settings.incognito.IncognitoModeManager;
import com.caltarex.common.settings.incognito.IncognitoModeSettings;
import com.caltarex.common.settings.uimode.BrightnessChangeListener;
import com.caltarex.common.settings.uimode.BrightnessManager;
import com.caltarex.common.settings.uimode.UiMode;
import com.caltarex.common.settings.uimode.UiModeSettings;
import com.caltarex.fingerprint.Fingerprint;
import com.caltarex.speeddial.SpeedDialSettings;
import com.caltarex.speeddial.theme.SpeedDialTheme;
import com.caltarex.suggestions.search_engine.SearchEngine;
import com.caltarex.suggestions.search_engine.SearchEngineService;
import com.caltarex.suggestions.search_engine.SearchSettings;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * The browser's settings, under each role the app hands them out as, kept in
 * AlohaBrowserPreferences.
 */
public class Settings implements PrivacySettings, IncognitoModeSettings, UiModeSettings, DefaultBrowserSettings, SearchSettings, SpeedDialSettings {

    /** Wrong passcode entries allowed before entry is locked for RETRY_ENTER_PASSWORD_DELAY. */
    private static final int MAX_ENTER_PASSWORD_ATTEMPTS = 5;

    private final AlohaBrowserPreferences preferences;
    private final BrightnessManager brightnessManager;
    private final SpeedDialThemeProvider speedDialThemeProvider;
    private final IncognitoModeManager incognitoModeManager;
    private final SearchEngineService searchEngineService;
    private final CountrySettings countrySettings;
    private final Fingerprint fingerprint;

    /** Replays the chosen speed dial theme to the speed dial's header, which draws only what it delivers. */
    private final BehaviorSubject<SpeedDialTheme> speedDialThemeSubject = BehaviorSubject.create();

    /**
     * Attempts left before lockout (0 to MAX_ENTER_PASSWORD_ATTEMPTS), plus wall-clock millisecond
     * stamps of when the lockout began and of the last updateLastTimePasswordEnter;
     * restoreSecureViewParams treats a zero lastTimeRetry as nothing stored.
     */
    private int retryEnterPasswordAttempts;
    private long lastTimeRetry;
    private long lastTimePasswordEnter;

    public Settings(@NonNull AlohaBrowserPreferences preferences, @NonNull BrightnessManager brightnessManager,
                    @NonNull SpeedDialThemeProvider speedDialThemeProvider, @NonNull IncognitoModeManager incognitoModeManager,
                    @NonNull SearchEngineService searchEngineService, @NonNull CountrySettings countrySettings,
                    @NonNull Fingerprint fingerprint) {
        this.preferences = preferences;
        this.brightnessManager = brightnessManager;
        this.speedDialThemeProvider = speedDialThemeProvider;
        this.incognitoModeManager = incognitoModeManager;
        this.searchEngineService = searchEngineService;
        this.countrySettings = countrySettings;
        this.fingerprint = fingerprint;
        // Runs last, after the preferences field is set, so the fields hold the stored lockout
        // state before any other method reads them.
        restoreSecureViewParams();
    }

    // Incognito

    @Override
    public boolean isIncognito() { return preferences.isIncognito(); }

    @Override
    public void setIncognito(boolean incognito) {
        // Writes first, then notifies, so listeners that read isIncognito see the new value;
        // setIncognitoQuietly below writes without telling listeners.
        preferences.setIncognito(incognito);
        incognitoModeManager.notifyIncognitoModeChanged(incognito);
    }

    @Override
    public void setIncognitoQuietly(boolean incognito) { preferences.setIncognito(incognito); }

    @Override
    public void addIncognitoModeListener(@NonNull Object listenerTag, @NonNull IncognitoModeListener incognitoModeListener) {
        incognitoModeManager.addIncognitoModeListener(listenerTag, incognitoModeListener);
    }

    @Override
    public void removeIncognitoModeListener(@NonNull Object listenerTag) { incognitoModeManager.removeIncognitoModeListener(listenerTag); }

    /**
     * Sends the stored mode again without changing it.
     */
    @Override
    public void notifyIncognitoModeChanged() { incognitoModeManager.notifyIncognitoModeChanged(isIncognito()); }

    @Override
    public void removeAllIncognitoModeListeners() { incognitoModeManager.removeAll(); }

    // Privacy

    @Override
    public boolean getDisableHttpRequests() { return preferences.getDisableHttpRequestsEnabled(); }

    @Override
    public void setDisableHttpRequests(boolean disableHttpRequests) { preferences.setDisableHttpRequestsEnabled(disableHttpRequests); }

    @Override
    public boolean getHttpsEverywhereEnabled() { return preferences.getHttpsEverywhereEnabled(); }

    @Override
    public void setHttpsEverywhereEnabled(boolean httpsEverywhereEnabled) { preferences.setHttpsEverywhereEnabled(httpsEverywhereEnabled); }

    @Override
    public boolean isDoNotTrackEnabled() { return preferences.isDoNotTrackEnabled(); }

    @Override
    public boolean isScreenshotsMakingAllowed() { return preferences.isScreenshotsMakingAllowed(); }

    @Override
    public void setScreenshotsMakingAllowed(boolean screenshotsMakingAllowed) { preferences.setScreenshotsMakingAllowed(screenshotsMakingAllowed); }

    /** Only where the device can read fingerprints. */
    @Override
    public boolean isFingerprintEnabled() { return preferences.isFingerprintEnabled() && fingerprint.isFingerprintsSupported(); }

    @Override
    public void setFingerprintEnabled(boolean fingerprintEnabled) { preferences.setFingerprintEnabled(fingerprintEnabled); }

    /**
     * An enabled flag with an empty passcode counts as no passcode, so every lock area below reads
     * as off.
     */
    @Override
    public boolean isUsePasscode() { return preferences.isPasscodeEnabled() && !preferences.getPasscode().isEmpty(); }

    @Override
    public int lockArea() { return preferences.getLockArea(); }

    /**
     * One stored int names the locked area as a LockArea ordinal, so at most one area is locked at
     * a time. A stored value equal to DOWNLOADS.ordinal() locks downloads only, and every area is
     * unlocked while isUsePasscode is false.
     */
    @Override
    public boolean isAreaLockEnabled(@NonNull LockArea area) { return isUsePasscode() && lockArea() == area.ordinal(); }

    @Override
    public boolean secureApplication() { return isAreaLockEnabled(LockArea.APPLICATION); }

    @Override
    public boolean secureDownloads() { return isAreaLockEnabled(LockArea.DOWNLOADS); }

    @Override
    public boolean securePrivateTabs() { return isAreaLockEnabled(LockArea.PRIVATE_TABS); }

    /** A locked application keeps its content out of the recent-apps screen. */
    @Override
    public boolean hideFromRecentApps() { return secureApplication(); }

    @Override
    public boolean needEnterPasswordAfterTimeout(int sessionTime) {
        // sessionTime is in milliseconds, like the timestamps. Example: a passcode entered 10 000
        // ms ago with a sessionTime of 30 000 gives false. A stamp of 0 makes the gap the whole
        // current epoch time, which is far larger than any int sessionTime, so it returns true.
        return System.currentTimeMillis() - lastTimePasswordEnter > sessionTime;
    }

    @Override
    public int getRetryEnterPasswordAttempts() { return retryEnterPasswordAttempts; }

    @Override
    public void setRetryEnterPasswordAttempts() {
        // Refills the counter to 5 and persists it; canEnterPassword calls this once the delay has
        // passed.
        retryEnterPasswordAttempts = MAX_ENTER_PASSWORD_ATTEMPTS;
        saveSecureViewParams();
    }

    /** The last allowed wrong entry starts the retry delay. */
    @Override
    public void decrementAttempts() {
        // The guard keeps the counter at 0 or above. Trace from 5: wrong entries take it to 4, 3,
        // 2, 1, then 0, which stamps the lockout start. Any further call while at 0 stamps it
        // again, so the delay counts from the latest call.
        if (retryEnterPasswordAttempts > 0) {
            retryEnterPasswordAttempts--;
        }
        if (retryEnterPasswordAttempts == 0) {
            updateLastTimeRetry();
        }
        saveSecureViewParams();
    }

    /** Once the retry delay has run out the attempts are given back. */
    @Override
    public boolean canEnterPassword() {
        // With 0 attempts left, the remaining time decides. While it is above 0, entry is refused;
        // once it reaches 0, the counter is refilled to 5 and saved before returning true.
        if (retryEnterPasswordAttempts > 0) {
            return true;
        }
        if (getRetryEnterPasswordRemainTime() > 0) {
            return false;
        }
        setRetryEnterPasswordAttempts();
        return true;
    }

    @Override
    public long getRetryEnterPasswordRemainTime() {
        // Whole seconds, rounded up: SecureView shows it as the countdown.
        return Math.max(0L, (lastTimeRetry + RETRY_ENTER_PASSWORD_DELAY - System.currentTimeMillis() + 999) / 1000);
    }

    @Override
    public void updateLastTimeRetry() {
        lastTimeRetry = System.currentTimeMillis();
        saveSecureViewParams();
    }

    @Override
    public void updateLastTimePasswordEnter() {
        lastTimePasswordEnter = System.currentTimeMillis();
        saveSecureViewParams();
    }

    @Override
    public void saveSecureViewParams() {
        // Each save writes all three fields, whichever one changed.
        preferences.setRetryEnterPasswordAttempts(retryEnterPasswordAttempts);
        preferences.setLastTimeRetry(lastTimeRetry);
        preferences.setLastTimePasswordEnter(lastTimePasswordEnter);
    }

    /** Nothing stored yet gives the full number of attempts. */
    @Override
    public void restoreSecureViewParams() {
        lastTimeRetry = preferences.getLastTimeRetry();
        lastTimePasswordEnter = preferences.getLastTimePasswordEnter();
        int storedAttempts = preferences.getRetryEnterPasswordAttempts();
        // A stored 0 with a nonzero lastTimeRetry is a lockout in progress and stays 0; only both
        // being zero counts as nothing stored. Example: attempts 0 and lastTimeRetry 0 give 5,
        // while attempts 0 with a set stamp give 0.
        retryEnterPasswordAttempts = lastTimeRetry == 0L && storedAttempts == 0 ? MAX_ENTER_PASSWORD_ATTEMPTS : storedAttempts;
    }

    // Ui mode

    @NonNull
    @Override
    public UiMode getCurrentUiMode() { return preferences.isNightModeEnabled() ? UiMode.NIGHT : UiMode.NORMAL; }

    @Override
    public void setCurrentUiMode(@NonNull UiMode currentUiMode) { preferences.setNightModeEnabled(currentUiMode == UiMode.NIGHT); }

    @NonNull
    @Override
    public UiMode toggleNightMode() {
        // Returns the mode read back from preferences after the write, so the caller sees what was
        // stored.
        setCurrentUiMode(getCurrentUiMode() == UiMode.NIGHT ? UiMode.NORMAL : UiMode.NIGHT);
        return getCurrentUiMode();
    }

    @Override
    public void addUiModeChangeListener(@NonNull Object listenerTag, @NonNull BrightnessChangeListener listener) {
        brightnessManager.addBrightnessChangeListener(listenerTag, listener);
    }

    @Override
    public void removeUiModeChangeListener(@NonNull Object listenerTag) { brightnessManager.removeBrightnessChangeListener(listenerTag); }

    @Override
    public void removeAllUiModeChangeListeners() { brightnessManager.removeAll(); }

    @Override
    public void registerUiModeObserver(@Nullable ContentResolver contentResolver) { brightnessManager.registerBrightnessObserver(contentResolver); }

    @Override
    public void unregisterUiModeObserver(@Nullable ContentResolver contentResolver) { brightnessManager.unregisterBrightnessObserver(contentResolver); }

    // Default browser

    @Override
    public void setDefaultBrowser(boolean isDefault) { preferences.setDefaultBrowser(isDefault); }

    // Search

    @Override
    public boolean isSuggestionsEnabled() { return preferences.isSuggestionsEnabled(); }

    /** Stored as the engine's ordinal; an unknown one reads as the first engine. */
    @NonNull
    @Override
    public SearchEngine getSearchEngine() {
        SearchEngine[] engines = SearchEngine.values();
        int ordinal = preferences.getSearchEngine();
        return ordinal >= 0 && ordinal < engines.length ? engines[ordinal] : engines[0];
    }

    /** Suggestions cached for the old engine are dropped. */
    @Override
    public void setSearchEngine(@NonNull SearchEngine searchEngine) {
        // Stored by ordinal, so the position of each constant in SearchEngine decides which engine
        // a stored value maps to.
        preferences.setSearchEngine(searchEngine.ordinal());
        searchEngineService.clearCache();
    }

    @Override
    public boolean isGoggleCurrentSearchEngine() { return getSearchEngine() == SearchEngine.GOOGLE; }

    // Speed dial and news

    @NonNull
    @Override
    public SpeedDialTheme getSpeedDialTheme() { return speedDialThemeProvider.getThemeById(preferences.getCurrentPublicSpeedDialThemeId()); }

    @Override
    public void setSpeedDialTheme(@NonNull SpeedDialTheme speedDialTheme) {
        preferences.setCurrentPublicSpeedDialThemeId(speedDialTheme.getId());
        // Emits whether or not the subject already held a value, so later readers of
        // getSpeedDialThemeSubject get this theme rather than a reload from preferences.
        speedDialThemeSubject.onNext(speedDialTheme);
    }

    @NonNull
    public Subject<SpeedDialTheme> getSpeedDialThemeSubject() {
        // Seeds the subject from preferences only when it has never held a value; after that it
        // keeps the latest theme from setSpeedDialTheme.
        if (!speedDialThemeSubject.hasValue()) speedDialThemeSubject.onNext(getSpeedDialTheme());
        return speedDialThemeSubject;
    }

    /** Until a news country is chosen, news follow the user's country, as a countries.json key (lower case). */
    @NonNull
    @Override
    public String getNewsCountryCode() {
        String newsCountryCode = preferences.getNewsCountryCode();
        // Locale.ROOT keeps the lower-casing the same whatever the device language is. For
        // example, a normalized code "US" gives "us", while a stored news country code is returned
        // unchanged.
        return newsCountryCode != null ? newsCountryCode : countrySettings.getNormalizedCode().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public void setNewsCountryCode(@NonNull String newsCountryCode) { preferences.setNewsCountryCode(newsCountryCode); }
}
