/*
 * Declares the privacy settings on top of the incognito flag. They cover how HTTP and HTTPS
 * requests are handled, do-not-track, and which areas a passcode or fingerprint guards. They also
 * hold a password-entry attempt count with its retry timing, and the screenshot and recent-apps
 * hiding flags. The two constants carry the retry delay and the session time in milliseconds.
 */
package com.caltarex.common.settings;

import com.caltarex.common.settings.incognito.IncognitoSettings;

public interface PrivacySettings extends IncognitoSettings {

    /**
     * Areas a lock can cover. isAreaLockEnabled takes one of these values, while lockArea reports
     * the setting as a plain int.
     */
    enum LockArea {
        APPLICATION, DOWNLOADS, PRIVATE_TABS
    }

    boolean getDisableHttpRequests();
    void setDisableHttpRequests(boolean disableHttpRequests);
    boolean getHttpsEverywhereEnabled();
    void setHttpsEverywhereEnabled(boolean httpsEverywhereEnabled);
    boolean isDoNotTrackEnabled();
    /**
     * Returns an Int, not a LockArea value.
     */
    int lockArea();
    boolean needEnterPasswordAfterTimeout(int sessionTime);
    boolean canEnterPassword();
    /**
     * setRetryEnterPasswordAttempts takes no count, so the value it sets comes from the
     * implementation. decrementAttempts lowers the count that getRetryEnterPasswordAttempts reads.
     */
    void setRetryEnterPasswordAttempts();
    void decrementAttempts();
    boolean hideFromRecentApps();
    boolean secureDownloads();
    boolean securePrivateTabs();
    boolean secureApplication();
    boolean isUsePasscode();
    boolean isFingerprintEnabled();
    void setFingerprintEnabled(boolean fingerprintEnabled);
    int getRetryEnterPasswordAttempts();
    void saveSecureViewParams();
    void restoreSecureViewParams();
    void updateLastTimeRetry();
    void updateLastTimePasswordEnter();
    long getRetryEnterPasswordRemainTime();
    boolean isScreenshotsMakingAllowed();
    void setScreenshotsMakingAllowed(boolean screenshotsMakingAllowed);

    /**
     * Typed check against the LockArea enum.
     */
    boolean isAreaLockEnabled(LockArea area);

    /**
     * One minute, in milliseconds.
     */
    int RETRY_ENTER_PASSWORD_DELAY = 1000 * 60;
    /**
     * Thirty seconds, in milliseconds.
     */
    int SESSION_TIME = 30000;
}
