/*
 * Builds the Kibana report sent when an integration verification test fails. It carries the shared
 * SDK version and timestamp from KibanaRequest plus SDK type, test name, mandatory flag, test
 * output, publisher id and session id. getJsonBody writes all eight values into a new JSONObject
 * and logs the result through IVLogger. Unlike the exception report, a JSON failure here is
 * rethrown as IVLoggedException instead of being logged and swallowed.
 */
package com.taboola.android.global_components.network.requests.kibana;

import com.taboola.android.integration_verifier.utility.IVLoggedException;
import com.taboola.android.integration_verifier.utility.IVLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationVerificationFailed extends KibanaRequest {

public static final String KIBANA_KEY_VERIFIER_SDK_TYPE = "sdk_type";
public static final String KIBANA_KEY_VERIFIER_TEST_NAME = "test_name";
/**
 * Written as a JSON boolean, not a string.
 */
public static final String KIBANA_KEY_VERIFIER_IS_MANDATORY = "is_mandatory";
public static final String KIBANA_KEY_VERIFIER_TEST_OUTPUT = "test_output";
public static final String KIBANA_KEY_VERIFIER_PUBLISHER_ID = "publisher_id";
public static final String KIBANA_KEY_VERIFIER_SESSION_ID = "session_id";

public final String sdkType;
public final String testName;
public final boolean isMandatory;
public final String testOutput;
public final String publisherId;
public final String sessionId;

public IntegrationVerificationFailed(String sdkVersion,
       String timestamp,
       String sdkType,
       String testName,
       boolean isMandatory,
       String testOutput,
       String publisherId,
       String sessionId) {
   super(sdkVersion, timestamp);
   this.sdkType = sdkType;
   this.testName = testName;
   this.isMandatory = isMandatory;
   this.testOutput = testOutput;
   this.publisherId = publisherId;
   this.sessionId = sessionId;
}

/**
 * None of these values passes through a null helper. With org.json, a null string removes its key,
 * so for example a null sessionId gives a body without session_id.
 */
public JSONObject getJsonBody() {
   JSONObject jsonReportBody = new JSONObject();
   try {
       jsonReportBody.put(KIBANA_KEY_VERIFIER_TIMESTAMP, timestamp);
       jsonReportBody.put(KIBANA_KEY_VERIFIER_SDK_VERSION, sdkVer);
       jsonReportBody.put(KIBANA_KEY_VERIFIER_SDK_TYPE, sdkType);
       jsonReportBody.put(KIBANA_KEY_VERIFIER_TEST_NAME, testName);
       jsonReportBody.put(KIBANA_KEY_VERIFIER_IS_MANDATORY, isMandatory);
       jsonReportBody.put(KIBANA_KEY_VERIFIER_TEST_OUTPUT, testOutput);
       jsonReportBody.put(KIBANA_KEY_VERIFIER_PUBLISHER_ID, publisherId);
       jsonReportBody.put(KIBANA_KEY_VERIFIER_SESSION_ID, sessionId);
   } catch (JSONException exception) {
       // Turns the checked JSONException into IVLoggedException. Callers therefore never receive a
       // partly filled body from this method.
       throw new IVLoggedException("KibanaHandler | sendReport() | KibanaHandler | getReportJson | " + exception.getLocalizedMessage());
   }
   // The whole body is logged, including publisher and session ids. This line runs only when every
   // put succeeded.
   IVLogger.log("KibanaHandler | sendReport() | KibanaHandler | getReportJson | jsonReportBody: " + jsonReportBody.toString());
   return jsonReportBody;
}

}
