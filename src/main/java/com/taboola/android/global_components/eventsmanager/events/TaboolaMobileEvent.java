/*
 * Builds a mobile event whose string data map carries the event type, config variant, time and
 * device details, alongside session, response, publisher and API key fields. Construction runs
 * setData, which fills missing defaults and overwrites device entries. toJson stores the fields
 * plus the map as a Gson string. extendedFromJson reverses this, taking the publisher id back from
 * the map. The event counts as valid only with a publisher id and short non-empty event type and
 * variant. Sending hands the event to the network manager's events handler and maps its error or
 * response onto the callback.
 */
package com.taboola.android.global_components.eventsmanager.events;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taboola.android.Taboola;
import com.taboola.android.global_components.TaboolaContextManager;
import com.taboola.android.global_components.advertisingid.AdvertisingIdInfo;
import com.taboola.android.global_components.eventsmanager.EventType;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.SdkDetailsHelper;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TaboolaMobileEvent extends TaboolaEvent {

    public final static String TAG = TaboolaMobileEvent.class.getSimpleName();

    public final static String JSON_KEY_SESSION_ID = "sessionId";
    public final static String JSON_KEY_RESPONSE_ID = "responseId";
    public final static String JSON_KEY_API_KEY = "apiKey";
    public final static String JSON_KEY_APP_TYPE_KEY = "appType";
    public final static String JSON_KEY_DATA = "data";
    public final static String DEFAULT_APP_TYPE = "mobile";
    /**
     * Exclusive bound: eventType and configVariant must be shorter than 20 characters, so a
     * 19-character value passes and a 20-character one fails.
     */
    public final static int EVENT_STR_MAX_LEN = 20;
    public static final String TIME = "time";

    // Constants
    public static final String EVENT_TYPE = "eventType";
    public static final String CONFIG_VARIANT = "configVariant";
    public static final String CONFIG_DEF_VALUE = "general_msdk";

    /**
     * Gson is used only for the data map, which is written to and read from JSON as one string
     * value.
     */
    public Gson mGson = new Gson();

    public String mPublisherId;
    public String mSessionId;
    public String mResponseId;
    public String mApiKey;
    public String mAppType = DEFAULT_APP_TYPE;
    public Map<String, String> mData;


    public TaboolaMobileEvent(Map<String, String> data) {
        // The type starts as EventType.GENERIC and can still be replaced by an "extraParam" entry
        // inside setData.
        this(EventType.GENERIC, data);
    }

    public TaboolaMobileEvent(@EventType String eventType, Map<String, String> data) {
        super(eventType);
        setData(data);
    }

    @Override
    public TaboolaEvent extendedFromJson(JSONObject jsonEvent) {
        mSessionId = jsonEvent.optString(JSON_KEY_SESSION_ID);
        mResponseId = jsonEvent.optString(JSON_KEY_RESPONSE_ID);
        mApiKey = jsonEvent.optString(JSON_KEY_API_KEY);
        mAppType = jsonEvent.optString(JSON_KEY_APP_TYPE_KEY);

        final String jsonData = jsonEvent.optString(JSON_KEY_DATA);
        final Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        // This replaces the whole map, including the defaults and device entries that the
        // null-data constructor added, with the stored one.
        mData = mGson.fromJson(jsonData, mapType);
        // the publisher id is kept in the data map under "publisher"
        mPublisherId = (mData != null) ? mData.get("publisher") : null;

        return this;
    }

    @Override
    public void extendedSendEvent(NetworkManager networkManager, final SendEventCallback sendEventCallback) {
        // Only onError reports failure, which EventsManager turns into a re-queue. Any response
        // delivered to onResponse counts as success.
        networkManager.getEventsManagerHandler().reportMobileEvent(new HttpManager.NetworkResponse() {
            @Override
            public void onError(HttpError httpError) {
                Logger.d("eventsmanager", "TaboolaMobileEvent | extendedSend()| error: " + httpError.toString());
                sendEventCallback.onFailure();
            }

            @Override
            public void onResponse(HttpResponse response) {
                sendEventCallback.onSuccess();
            }
        }, this);
    }

    @Override
    public JSONObject extendedToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(JSON_KEY_SESSION_ID, mSessionId);
        jsonObject.put(JSON_KEY_RESPONSE_ID, mResponseId);
        jsonObject.put(JSON_KEY_API_KEY, mApiKey);
        jsonObject.put(JSON_KEY_APP_TYPE_KEY, mAppType);
        // the data map is stored as a JSON string
        jsonObject.put(JSON_KEY_DATA, mGson.toJson(mData));

        return jsonObject;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getAppType() {
        return mAppType;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getDataAsString() {
        return mGson.toJson(mData);
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public String getResponseId() {
        return mResponseId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public boolean isValid() {
        // mData is not null here for events built by the constructors, because setData swaps a
        // null map for an empty HashMap.
        final String eventType = mData.get(TaboolaMobileEvent.EVENT_TYPE);
        final String configVariant = mData.get(TaboolaMobileEvent.CONFIG_VARIANT);

        // For example, publisher "p", eventType "click" (5 chars) and the default variant (12
        // chars) give true. An empty publisher id or a 20-character eventType gives false.
        return !TextUtils.isEmpty(mPublisherId) &&
                (!TextUtils.isEmpty(eventType) && eventType.length() < EVENT_STR_MAX_LEN) &&
                (!TextUtils.isEmpty(configVariant) && configVariant.length() < EVENT_STR_MAX_LEN);
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public void setData(Map<String, String> data) {
        // an event restored from JSON is created without data
        if (data == null) {
            data = new HashMap<>();
        }
        mData = data;
        // some manipulation performed on this entry specifically.
        if (TextUtils.equals(EventType.GENERIC, getType()) && data.containsKey("extraParam")) {
            // The type swap happens only for generic events. For example, type GENERIC with data
            // {extraParam: "click"} becomes type "click", and the extraParam entry is removed.
            setType(data.remove("extraParam"));
        }
        // This runs after the swap, so the eventType entry always matches the final type.
        mData.put(EVENT_TYPE, getType());
        validateConfigVariant(data);
        validateTime(data);
        addExtraData();
    }

    /**
     * A present but empty or too-long variant is only logged and kept, so isValid later rejects
     * the event. An absent one gets CONFIG_DEF_VALUE, which passes.
     */
    private void validateConfigVariant(Map<String, String> data) {
        if (data.containsKey(CONFIG_VARIANT)) {
            String variant = data.get(CONFIG_VARIANT);
            if (TextUtils.isEmpty(variant) || variant.length() >= EVENT_STR_MAX_LEN) {
                Logger.e(TAG, "configVariant is not valid");
            }
        } else {
            data.put(CONFIG_VARIANT, CONFIG_DEF_VALUE);
        }
    }

    /**
     * Timestamp.valueOf accepts only the JDBC "yyyy-mm-dd hh:mm:ss[.f...]" form. A missing or
     * unparseable time, or one that parses to exactly 0 ms, is replaced with the current time in
     * that same form.
     */
    private void validateTime(Map<String, String> data) {
        final String timeString = data.get(TIME);
        long timestampMillis = 0;
        if (!TextUtils.isEmpty(timeString)) {
            try {
                final Timestamp timestamp = Timestamp.valueOf(timeString);
                timestampMillis = timestamp.getTime();
            } catch (Exception e) {
                Logger.e("time is not valid", e.getMessage());
            }
        }
        if (timestampMillis == 0) {
            data.put(TIME, new Timestamp(System.currentTimeMillis()).toString());
        }
    }

    /**
     * These puts overwrite any caller-supplied entries with the same keys. device_id is empty when
     * no advertising id info exists, and app_version and carrier are added only when an
     * application context is available.
     */
    private void addExtraData() {
        final Context applicationContext = TaboolaContextManager.getInstance().getApplicationContext();
        final AdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        final String advertisingId = (advertisingIdInfo != null) ? advertisingIdInfo.getAdvertisingId() : "";

        mData.put("device_id", advertisingId);
        mData.put("os_version", Build.VERSION.RELEASE);
        mData.put("os_name", "Android");
        mData.put("device_manufacturer", Build.MANUFACTURER);
        mData.put("language", Locale.getDefault().getDisplayLanguage(Locale.US));
        mData.put("device_model", SdkDetailsHelper.getDeviceName());

        if (applicationContext != null) {
            mData.put("app_version", SdkDetailsHelper.getAppVersion(applicationContext));
            mData.put("carrier", SdkDetailsHelper.getCarrier(applicationContext));
        }
        mData.put("sdk_version", "2.3.5");
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
        // Storing the id in the map lets it survive a JSON round trip, since extendedFromJson
        // reads it back from the "publisher" entry.
        mData.put("publisher", mPublisherId);
    }

    public void setResponseId(String responseId) {
        mResponseId = responseId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
