/*
 * Builds the JSON body of a Kibana report that describes an exception, carrying package name,
 * exception text, SDK version, timestamp, device id and stack trace. The constructor hands SDK
 * version and timestamp to KibanaRequest and keeps the other four values in final fields.
 * getJsonBody then copies all six into a new JSONObject under fixed keys. A JSONException is
 * logged, not thrown, so callers always get an object back.
 */
package com.taboola.android.global_components.network.requests.kibana;

import com.taboola.android.utils.JSONUtils;
import com.taboola.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalExceptionKibanaReport extends KibanaRequest {
    public static final String TAG = "GlobalExceptionKibanaReport";
    public static final String KIBANA_KEY_VERIFIER_PACKAGE_NAME = "packageName";
    public static final String KIBANA_KEY_VERIFIER_EXCEPTION = "exception";
    public static final String KIBANA_KEY_VERIFIER_DEVICE_ID = "deviceId";
    public static final String KIBANA_KEY_VERIFIER_STACK_TRACE = "stackTrace";

    public final String packageName;
    public final String exception;
    public final String deviceId;
    public final String stackTrace;

    public GlobalExceptionKibanaReport(String packageName,
                                       String exception,
                                       String sdkVersion,
                                       String timestamp,
                                       String deviceId,
                                       String stackTrace) {
        // KibanaRequest stores these as sdkVer and timestamp, which getJsonBody reads below.
        super(sdkVersion, timestamp);
        this.packageName = packageName;
        this.exception = exception;
        this.deviceId = deviceId;
        this.stackTrace = stackTrace;
    }

    public JSONObject getJsonBody() {
        JSONObject jsonReportBody = new JSONObject();
        try {
            // With org.json, putting a null value removes the key. A null packageName, sdkVer or
            // timestamp therefore leaves that key out of the body.
            jsonReportBody.put(KIBANA_KEY_VERIFIER_PACKAGE_NAME, packageName);
            // Only exception, deviceId and stackTrace go through JSONUtils.getJsonNullIfNeeded.
            // The other three values are put exactly as stored.
            jsonReportBody.put(KIBANA_KEY_VERIFIER_EXCEPTION, JSONUtils.getJsonNullIfNeeded(exception));
            jsonReportBody.put(KIBANA_KEY_VERIFIER_SDK_VERSION, sdkVer);
            jsonReportBody.put(KIBANA_KEY_VERIFIER_TIMESTAMP, timestamp);
            jsonReportBody.put(KIBANA_KEY_VERIFIER_DEVICE_ID, JSONUtils.getJsonNullIfNeeded(deviceId));
            jsonReportBody.put(KIBANA_KEY_VERIFIER_STACK_TRACE, JSONUtils.getJsonNullIfNeeded(stackTrace));
        } catch (JSONException e) {
            Logger.e(TAG, "GlobalExceptionReport | getJsonBody | Failed to extract Json from object.");
        }
        // If a put failed, the keys written before it stay in the object and the later ones are
        // missing.
        return jsonReportBody;
    }
}
