/*
 * Fetches a JSON configuration for the saved publisher, caches its raw text in shared preferences
 * and serves typed lookups from the parsed "taboolaConfig" object. The constructor starts the
 * fetch at once. Only its success path calls loadConfig and then applies the exception-handler and
 * events-manager settings. A lookup goes from the cached JSONObject to a per-placement object,
 * then to "placementDefault", then to the caller's default. set writes values into that same
 * in-memory object without saving them.
 */
package com.taboola.android.global_components.configuration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.taboola.android.global_components.TaboolaContextManager;
import com.taboola.android.global_components.eventsmanager.EventsManager;
import com.taboola.android.global_components.gueh.GlobalUncaughtExceptionHandler;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.SharedPrefUtil;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    public static final String TAG = "ConfigManager";
    public static final String KILL_SWITCH_KEY = "killSwitch";
    public static final String PLACEMENT_UNKNOWN_KEY = "placementUnknown";
    public static final String PLACEMENT_DEFAULT_KEY = "placementDefault";
    public static final String PUBLISHER = "publisher";
    public static final String TABOOLA_CONFIG = "taboolaConfig";
    public static final String MASK_CONFIG_UID_PREFIX = "tci";
    /**
     * The first %s takes the publisher and the second takes the masked unique ID.
     */
    public static final String CONFIGURATION_URL_PATTERN = "https://cdn.cyratra.com/mobile-config/%s/confV1_0/taboolaConfig.json?ui=%s";
    public static final String KILL_SWITCH_ERROR_MESSAGE = "INTERNAL_1";
    public NetworkManager mNetworkManager;
    public JSONObject mCachedResponse;
    /**
     * Taken from the context singleton when the object is built, so it is fixed for the manager's
     * lifetime.
     */
    public Context mApplicationContext = TaboolaContextManager.getInstance().getApplicationContext();

    /**
     * When no publisher is saved, getConfigFromRemote returns early and neither callback runs, so
     * the config is not loaded and the features are not set up here.
     */
    public ConfigManager(NetworkManager networkManager, final GlobalUncaughtExceptionHandler globalUncaughtExceptionHandler, final EventsManager eventsManager) {
        mNetworkManager = networkManager;
        getConfigFromRemote(new TaboolaConfigResponse() {
            @Override
            public void onFail(ConfigError error) {
                Logger.e(TAG, "TaboolaImpl | internalGlobalInit | TaboolaConfigResponse error: " + error);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                loadConfig();
                initializeFeaturesGlobal(globalUncaughtExceptionHandler, eventsManager);
            }
        });
    }

    @Nullable
    public String getConfigurationAsJsonString() {
        // Returns null when nothing is cached, and "" only if serialising the object throws.
        if (mCachedResponse == null) {
            return null;
        }
        try {
            return mCachedResponse.toString();
        } catch (Exception e) {
            Logger.e(TAG, "getConfigurationAsJsonString | " + e.getMessage());
            return "";
        }
    }

    private String maskConfigUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        // Replaces the first three characters with "tci": "abcdef" becomes "tcidef". IDs shorter
        // than three characters are returned unchanged, and a generated UUID always has 36
        // characters.
        return uid.length() >= 3 ? "tci" + uid.substring(3) : uid;
    }

    /**
     * Any failure, including an empty publisher, is rethrown with the same generic message, which
     * becomes the ConfigError text.
     */
    private String createConfigurationUrl(String publisher, String unmaskedUid) throws Exception {
        try {
            if (TextUtils.isEmpty(publisher)) {
                throw new Exception("Unable to create configuration URL");
            }
            return String.format(CONFIGURATION_URL_PATTERN, publisher, maskConfigUid(unmaskedUid));
        } catch (Exception e) {
            throw new Exception("Unable to create configuration URL");
        }
    }

    /**
     * Initialize features that do not require any feature permissions
     **/
    private void initializeFeaturesGlobal(GlobalUncaughtExceptionHandler globalUncaughtExceptionHandler, EventsManager eventsManager) {
        // Both features default to enabled when the key is missing or no config is cached.
        if (globalUncaughtExceptionHandler != null) {
            globalUncaughtExceptionHandler.toggle(getConfigValue("setGUEH", true));
        } else {
            Logger.e(TAG, "Trying to setup GUEH but it's null.");
        }
        if (eventsManager != null) {
            eventsManager.toggleEventsManager(getConfigValue("eventsManagerEnable", true));
            // The current queue size is the default, so a missing or non-numeric value leaves the
            // size unchanged.
            eventsManager.setsQueueMaxSize(getConfigValue("eventsManagerMaxQueue", eventsManager.getQueueMaxSize()));
        } else {
            Logger.e(TAG, "Trying to setup EventsManager, but it's null.");
        }
    }

    @Nullable
    private JSONObject parseJson(String httpResponseMessage) {
        try {
            JSONObject jsonTabola = new JSONObject(httpResponseMessage);
            // Returns the "taboolaConfig" sub-object, or null when that key is missing or holds no
            // object, so loadConfig then reports failure.
            return jsonTabola.optJSONObject(TABOOLA_CONFIG);
        } catch (JSONException e) {
            Log.e(TAG, "parseJson | JSONException: " + e.getMessage());
            return null;
        } catch (NullPointerException e) {
            Log.e(TAG, "parseJson | NullPointerException: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "parseJson | error: " + e.getMessage());
            return null;
        }
    }

    private void getConfigFromRemote() {
        getConfigFromRemote(null);
    }

    /**
     * Reads the publisher from preferences, not from a parameter, so
     * setConfigDataFromRemoteWithPublisher must save it before calling this.
     */
    private void getConfigFromRemote(final TaboolaConfigResponse taboolaConfigResponse) {
        final String publisher = SharedPrefUtil.getConfigPublisherId(mApplicationContext);
        if (TextUtils.isEmpty(publisher)) {
            Logger.d(TAG, "getConfigFromRemote | publisher is N/A. Will not fetch configuration.");
            return;
        }
        Log.d(TAG, "getConfigFromRemote | publisher = " + publisher);
        HttpManager httpManager = mNetworkManager.getHttpManager();
        String uid = SharedPrefUtil.getConfigUniqueId(mApplicationContext);
        // The unique ID is generated once and saved, so later fetches reuse the same value in the
        // URL.
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            SharedPrefUtil.setConfigUniqueId(mApplicationContext, uid);
        }
        String url;
        try {
            url = createConfigurationUrl(publisher, uid);
        } catch (Exception exception) {
            if (taboolaConfigResponse != null) {
                taboolaConfigResponse.onFail(new ConfigError(exception.getMessage()));
            }
            return;
        }
        Log.d(TAG, "getConfigFromRemote: " + url);
        httpManager.get(url, new HttpManager.NetworkResponse() {
            @Override
            public void onError(HttpError httpError) {
                if (taboolaConfigResponse != null) {
                    taboolaConfigResponse.onFail(new ConfigError(httpError.mMessage));
                }
            }

            @Override
            public void onResponse(HttpResponse httpResponse) {
                try {
                    // The body is parsed only to test it: text that is not valid JSON replaces the
                    // saved config with "" and reports onFail.
                    JSONObject jsonObject = new JSONObject(httpResponse.mMessage);
                } catch (JSONException e) {
                    saveConfig("");
                    if (taboolaConfigResponse != null) {
                        taboolaConfigResponse.onFail(new ConfigError(e.getMessage()));
                    }
                    return;
                }
                // Valid JSON is saved as the whole response text; the "taboolaConfig" part is
                // taken later by loadConfig.
                saveConfig(httpResponse.mMessage);
                if (taboolaConfigResponse != null) {
                    taboolaConfigResponse.onSuccess(httpResponse);
                }
            }
        });
    }

    private void saveConfig(String httpResponseMessage) {
        Logger.d(TAG, httpResponseMessage);
        SharedPrefUtil.saveConfig(mApplicationContext, httpResponseMessage);
    }

    public boolean loadConfig() {
        // Preferences are read only while nothing is cached; any non-null object, including one
        // created by set, makes this return true without reading the stored copy.
        if (mCachedResponse == null) {
            String cachedResponseString = SharedPrefUtil.getConfig(mApplicationContext);
            if (TextUtils.isEmpty(cachedResponseString)) {
                Logger.e(TAG, "Cached configuration is empty");
                return false;
            }
            mCachedResponse = parseJson(cachedResponseString);
        }
        return mCachedResponse != null;
    }

    public void setConfigDataFromRemoteWithPublisher(String publisher) {
        String savedPublisher = SharedPrefUtil.getConfigPublisherId(mApplicationContext);
        String currentPublisher = TextUtils.isEmpty(savedPublisher) ? "" : savedPublisher;
        // Fetch the configuration again only when the publisher changed
        if (!TextUtils.isEmpty(publisher) && !publisher.equals(currentPublisher)) {
            // The publisher must be saved first because getConfigFromRemote reads it from
            // preferences.
            SharedPrefUtil.setConfigPublisherId(mApplicationContext, publisher);
            // No callback is passed, so this fetch only saves the new config; it neither reloads
            // mCachedResponse nor applies the features.
            getConfigFromRemote();
        }
    }

    public void set(String key, String value) {
        set(null, key, value);
    }

    public void set(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    public void set(String placement, String key, boolean value) {
        set(placement, key, String.valueOf(value));
    }

    /**
     * Creates the cached object when it is absent. An empty or null placement writes under
     * "placementUnknown". Values are kept in memory only and are never saved to preferences.
     */
    public void set(String placement, String key, String value) {
        try {
            if (mCachedResponse == null) {
                mCachedResponse = new JSONObject();
            }

            if (!TextUtils.isEmpty(placement)) {
                JSONObject placementJson = mCachedResponse.optJSONObject(placement);
                if (placementJson == null) {
                    placementJson = new JSONObject();
                }
                placementJson.put(key, value);
                mCachedResponse.put(placement, placementJson);

            } else {
                JSONObject unknownPlacementJson = mCachedResponse.optJSONObject(PLACEMENT_UNKNOWN_KEY);
                if (unknownPlacementJson == null) {
                    unknownPlacementJson = new JSONObject();
                }
                unknownPlacementJson.put(key, value);
                mCachedResponse.put(PLACEMENT_UNKNOWN_KEY, unknownPlacementJson);
            }
        } catch (Exception e) {
            Log.e(TAG, "set | Error: " + e.getMessage());
        }
    }

    public String getConfigValue(String key, String defaultValue) {
        return getConfigValue(null, key, defaultValue);
    }

    public boolean getConfigValue(String key, boolean defaultValue) {
        return getConfigValue(null, key, defaultValue);
    }

    public boolean getConfigValue(String placement, String key, boolean defaultValue) {
        // Boolean.parseBoolean is true only for "true", in any case, so a stored "yes" gives false
        // even when the default is true.
        return Boolean.parseBoolean(getConfigValue(placement, key, String.valueOf(defaultValue)));
    }

    public int getConfigValue(String key, int defaultValue) {
        try {
            // A stored value that is not an integer, such as "abc", logs an error and returns the
            // default.
            return Integer.valueOf(getConfigValue(null, key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            Log.e(TAG, "getConfigValue | error: " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Order: the placement's object, then "placementDefault", then defaultValue. With placement
     * "p", {"p":{"k":""},"placementDefault":{"k":"x"}} gives "x", because an empty placement value
     * falls through.
     */
    public String getConfigValue(String placement, String key, String defaultValue) {
        try {
            // Cached response is empty
            if (mCachedResponse == null) {
                return defaultValue;
            }


            JSONObject placementJson = null;
            if (placement != null) {
                placementJson = mCachedResponse.optJSONObject(placement);
            }
            // Check if field key exists in placement data
            if (placementJson != null) {
                // Return placement data
                String placementValue = placementJson.optString(key, null);
                if (!TextUtils.isEmpty(placementValue)) {
                    return placementValue;
                }
            }

            // Check if field key exists in placementDefault
            JSONObject defaultPlacementJson = mCachedResponse.optJSONObject(PLACEMENT_DEFAULT_KEY);
            if (defaultPlacementJson == null) {
                return defaultValue;
            }
            // optString returns defaultValue only when the key is absent, so an explicit empty
            // string in "placementDefault" is returned as "".
            return defaultPlacementJson.optString(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getConfigValue | error: " + e.getMessage());
            return defaultValue;
        }
    }


}
