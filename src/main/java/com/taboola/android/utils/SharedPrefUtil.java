/*
 * Persists SDK state as key/value pairs in one private SharedPreferences file reached through the
 * application context. It covers session ids and their timestamps (keyed per publisher), the event
 * queue and config as strings, the advertising id, unique id, SIM country code, max widget size,
 * and the last crash. Most typed getters and setters go through getString/putString,
 * getLong/putLong or getInt/putInt, which return the given default or skip the write when the
 * context is null. A session read combines two entries, the stored id and its timestamp, which are
 * written separately by setUserSession and setUserSessionTimestamp.
 */
package com.taboola.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

public class SharedPrefUtil {

    public static final String TAG = "SharedPrefUtil";

    public static final String ADVERTISING_ID_SHARED_PREFS_KEY = "com.taboola.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY";
    public static final String LIMITED_AD_TRACKING_SHARED_PREFS_KEY = "com.taboola.android.LIMITED_TRACKING_SHARED_PREFERENCES_KEY";
    public static final String SHARED_PREFS_KEY = "com.taboola.android.SHARED_PREFERENCES_KEY";
    public static final String SPREFS_KEY_EVENT_QUEUE_PERSISTANCE = "com.taboola.android.event_queue_persistance";
    public static final String SDK_CONFIG = "com.taboola.android.CONFIGURATION_SHARED_PREFS_KEY";
    public static final String SDK_CONFIG_PUBLISHER_ID = "com.taboola.android.CONFIGURATION_PUBLISHER_SHARED_PREFS_KEY";
    public static final String SDK_CONFIG_UNIQUE_ID = "com.taboola.android.CONFIGURATION_UNIQUE_ID";
    public static final String API_SESSION_SHARED_PREFS_KEY = "com.taboola.android.API_SESSION_SHARED_PREFS_KEY";
    public static final String API_SESSION_TIMESTAMP_SHARED_PREFS_KEY = "com.taboola.android.API_SESSION_TIMESTAMP_SHARED_PREFS_KEY";
    public static final String ISO_CODE = "com.taboola.android.ISO_CODE";
    public static final String MAX_WIDGET_SIZE_SHARED_PREFS_KEY = "com.taboola.android.MAX_WIDGET_SIZE_SHARED_PREFS_KEY";
    /**
     * Unlike the other keys, the crash keys are built from TAG rather than the package prefix,
     * giving SharedPrefUtil.last_crash_detected_msg and SharedPrefUtil.last_crash_detected_trace.
     */
    public static final String LAST_CRASH_MSG = TAG + ".last_crash_detected_msg";
    public static final String LAST_CRASH_TRACE = TAG + ".last_crash_detected_trace";

    // 60 minutes
    public static final long SESSION_EXPIRATION_PERIOD_MS = 60L * 60L * 1000L;
    // example: com.taboola.android.API_SESSION_SHARED_PREFS_KEY_TaboolaPublisher

    public static SharedPreferences getPreferences(@NonNull Context context) {
        // Going through the application context means every caller, whatever Context it passes,
        // reads and writes the same app-private file named by SHARED_PREFS_KEY; a null context
        // throws here, so the null-tolerant helpers check before calling this.
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Appended to a base key to scope it per publisher: publisher "abc" turns
     * API_SESSION_SHARED_PREFS_KEY into com.taboola.android.API_SESSION_SHARED_PREFS_KEY_abc, and
     * a null id yields "_null" by string concatenation.
     */
    public static String getPublisherSuffixKey(String publisherId) {
        return "_" + publisherId;
    }

    public static String getString(Context context, String key, String defaultValue) {
        // A null context yields the default instead of throwing; putString, putLong and putInt
        // mirror this by skipping the write.
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getString(key, defaultValue);
    }

    @Nullable
    public static String getUserSession(Context context, String publisherId) {
        // Returned instead of the stored id once the session is older than
        // SESSION_EXPIRATION_PERIOD_MS, and also when no id was stored.
        String defaultValue = "init";
        String sessionId = getString(context, API_SESSION_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), defaultValue);
        long lastTimestamp = getUserSessionTimestamp(context, publisherId);
        // The flag is true once the hour has passed; with no stored timestamp the default 0 is
        // used, so any current clock exceeds 0 + 3,600,000 and "init" is returned, while timestamp
        // 1,000,000 and now 4,500,000 gives 4,500,000 > 4,600,000 false and the stored id comes
        // back.
        boolean isSessionValid = System.currentTimeMillis() > lastTimestamp + SESSION_EXPIRATION_PERIOD_MS;
        return isSessionValid ? defaultValue : sessionId;
    }

    public static void setUserSession(Context context, String sessionId, String publisherId) {
        // Only the id is written; the expiry check in getUserSession reads the timestamp key,
        // which changes only through setUserSessionTimestamp.
        putString(context, API_SESSION_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), sessionId);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // apply() updates the in-memory map at once and writes to disk asynchronously, so a
        // following get sees the value even before it is saved.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String loadEventsQueue(Context context) {
        return getString(context, SPREFS_KEY_EVENT_QUEUE_PERSISTANCE, null);
    }

    public static void saveEventsQueue(Context context, String value) {
        putString(context, SPREFS_KEY_EVENT_QUEUE_PERSISTANCE, value);
    }

    public static String getConfig(Context context) {
        return getString(context, SDK_CONFIG, null);
    }

    public static void saveConfig(Context context, String value) {
        putString(context, SDK_CONFIG, value);
    }

    public static String getConfigPublisherId(Context context) {
        return getString(context, SDK_CONFIG_PUBLISHER_ID, null);
    }

    public static void setConfigPublisherId(Context context, String value) {
        putString(context, SDK_CONFIG_PUBLISHER_ID, value);
    }

    public static String getCachedAdvertisingId(Context context) {
        String id = getString(context, ADVERTISING_ID_SHARED_PREFS_KEY, null);
        Logger.d(TAG, "getCachedAdvertisingId :: id = " + id);
        return id;
    }

    public static void setCachedAdvertisingId(Context context, String id) {
        putString(context, ADVERTISING_ID_SHARED_PREFS_KEY, id);
    }

    public static String getConfigUniqueId(@NonNull Context context) {
        return getString(context, SDK_CONFIG_UNIQUE_ID, null);
    }

    public static void setConfigUniqueId(@NonNull Context applicationContext, String value) {
        putString(applicationContext, SDK_CONFIG_UNIQUE_ID, value);
    }

    public static void saveSimCodeToSharedPreferences(@NonNull Context applicationContext, String isoCode) {
        putString(applicationContext, ISO_CODE, isoCode);
    }

    public static String getCachedSimCode(@NonNull Context applicationContext) {
        // Returns "undefined" rather than null when no code was saved or the context is null.
        return getString(applicationContext, ISO_CODE, "undefined");
    }

    public static void setUserSessionTimestamp(Context context, long timestamp, String publisherId) {
        putLong(context, API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), timestamp);
    }

    public static void setCachedMaxWidgetSize(Context context, int value) {
        putInt(context, MAX_WIDGET_SIZE_SHARED_PREFS_KEY, value);
    }

    public static int getCachedMaxWidgetSize(Context context) {
        // Defaults to 0 when no size was cached or the context is null.
        int size = getInt(context, MAX_WIDGET_SIZE_SHARED_PREFS_KEY, 0);
        Logger.d(TAG, "getCachedMaxWidgetSize :: Size = " + size);
        return size;
    }

    @Nullable
    public static long getUserSessionTimestamp(Context context, String publisherId) {
        // Defaults to 0 when no timestamp was stored, which getUserSession treats as expired.
        return getLong(context, API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), (long) 0);
    }

    public static long getLong(Context context, String timestamp_key, long default_value) {
        if (context == null) {
            return default_value;
        }
        return getPreferences(context).getLong(timestamp_key, default_value);
    }

    public static int getInt(Context context, String key, int default_value) {
        if (context == null) {
            return default_value;
        }
        return getPreferences(context).getInt(key, default_value);
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setLastCrashDetected(@NonNull Context context, String exceptionMsg, String exceptionTrace) {
        SharedPreferences prefs = getPreferences(context);
        // Unlike the other setters this has no null check and uses commit(), which writes
        // synchronously and returns only after the edit reaches disk; message and trace are saved
        // as two separate commits.
        prefs.edit().putString(LAST_CRASH_MSG, exceptionMsg).commit();
        prefs.edit().putString(LAST_CRASH_TRACE, exceptionTrace).commit();
    }

    public static Pair<String, String> getLastCrashDetected(@NonNull Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Missing entries come back as empty strings rather than null.
        String exceptionMsg = prefs.getString(LAST_CRASH_MSG, "");
        String logTrace = prefs.getString(LAST_CRASH_TRACE, "");
        return new Pair<>(exceptionMsg, logTrace);
    }
}
