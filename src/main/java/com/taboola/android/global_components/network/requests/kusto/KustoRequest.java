/*
 * Common base for Kusto events. getJsonBody builds a body with device id, event type, current
 * time, app version and id, SDK version, app name, device model and OS fields. Subclasses supply
 * getEventType, which fills event_type, and getTag. They override getJsonBody to add their own
 * keys on top of this object, so a subclass must call super first. The stored Context is used only
 * to read package info and the application name.
 */
package com.taboola.android.global_components.network.requests.kusto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.taboola.android.Taboola;
import com.taboola.android.global_components.advertisingid.AdvertisingIdInfo;
import com.taboola.android.utils.JSONUtils;
import com.taboola.android.utils.SdkDetailsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KustoRequest {
    public static final String DEVICE_ID = "device_id";
    public static final String TIME = "time";
    public static final String EVENT_TYPE = "event_type";
    public static final String SDK_VERSION = "sdk_version";
    public static final String APP_VERSION = "app_version";
    public static final String APP_ID = "appid";
    public static final String OS = "os_name";
    public static final String OS_VERSION = "os_version";
    public static final String APP_NAME = "app";
    public static final String DEVICE_MODEL = "model";

    public final Context mContext;
    public static final String ANDROID = "Android";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public KustoRequest(Context context) {
        this.mContext = context;
    }

    public abstract String getEventType();

    public abstract String getTag();

    /**
     * The checked exceptions propagate to the caller; GlobalExceptionKustoReport catches them and
     * substitutes an empty object.
     */
    public JSONObject getJsonBody() throws JSONException, PackageManager.NameNotFoundException {
        JSONObject requestBody = new JSONObject();
        AdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        // When no advertising id info is available, device_id falls back to
        // JSONUtils.getJsonNullIfNeeded(null).
        String deviceId = advertisingIdInfo != null ? advertisingIdInfo.getAdvertisingId() : null;
        requestBody.put(DEVICE_ID, JSONUtils.getJsonNullIfNeeded(deviceId));
        requestBody.put(EVENT_TYPE, getEventType());
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads. Locale.US keeps the digits ASCII. The pattern gives milliseconds and a
        // numeric zone offset such as "+0000".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        requestBody.put(TIME, time);
        PackageInfo packageInfo = SdkDetailsHelper.getPackageInfo(mContext);
        requestBody.put(APP_VERSION, JSONUtils.getJsonNullIfNeeded(packageInfo.versionName));
        requestBody.put(APP_ID, JSONUtils.getJsonNullIfNeeded(packageInfo.packageName));
        // sdk_version is a fixed literal here and is not taken from any constructor argument.
        requestBody.put(SDK_VERSION, "2.3.5");
        // htmlEncode escapes characters such as <, >, & and quotes in the app name and device
        // model before they are stored.
        requestBody.put(APP_NAME, TextUtils.htmlEncode(SdkDetailsHelper.getApplicationName(mContext)));
        requestBody.put(DEVICE_MODEL, TextUtils.htmlEncode(SdkDetailsHelper.getDeviceName()));
        requestBody.put(OS, ANDROID);
        requestBody.put(OS_VERSION, Build.VERSION.RELEASE);
        return requestBody;
    }
}
