/*
 * Compares the SDK version supplied by the caller with the latest version reported by a network
 * lookup, and reports success, failure or unavailability through the callback. execute records the
 * local version in a field and starts an asynchronous request. The response handler parses the
 * body as JSON, stores its "name" value in onlineVersion and compares it with the local string.
 * getVerificationOutputTargets formats its message from those two fields, so it gives meaningful
 * text only after the callback has fired. Missing permission, an empty body, a JSON error or a
 * network error all end in onUnavailable rather than a failure.
 */
package com.taboola.android.integration_verifier.testing.tests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.integration_verifier.testing.VerificationTest;
import com.taboola.android.integration_verifier.testing.output_connector.VerificationOutputTarget;
import com.taboola.android.integration_verifier.testing.output_connector.VerificationOutputTargets;
import com.taboola.android.integration_verifier.utility.IVLogger;
import com.taboola.android.integration_verifier.utility.IntegrationTypeNameParser;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkVersionVerificationTest extends VerificationTest {

    public static final String INTERNET_PERMISSION = "android.permission.INTERNET";
    public static final String ON_FAIL_ERROR_MESSAGE = "SdkVersionVerificationTest | Local SDK Version (%s) is different from online SDK version (%s). Are you using the latest SDK Version?";
    public static final String VERSION_VERIFICATION_KEY = "Sdk_version_verification_key";
    /**
     * Set by execute and read later by getVerificationOutputTargets; remains null until execute
     * runs with the permission granted.
     */
    public String localVersion;
    /**
     * Written from the parsed response before the comparison, so it holds the online value even
     * when the check fails.
     */
    public String onlineVersion;

    public static final String TEST_NAME = "SdkVersionVerification";

    public NetworkManager networkManager;

    public SdkVersionVerificationTest(int sensitivityLevel, boolean isMandatory, NetworkManager networkManager) {
        super(sensitivityLevel, isMandatory);
        this.networkManager = networkManager;
    }

    private void isSdkVersionTheLatestPublished(String localVersion, TestResults verificationCallback) {
        IVLogger.log("SdkVersionVerificationTest | isSdkVersionTheLatestPublished | Starting network call..");
        // The result arrives later on the NetworkResponse callback; this method returns
        // immediately, and both the response and error paths report from inside the anonymous
        // handler.
        networkManager.getBintrayHandler().getLatestSdkVersion(new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                IVLogger.log("SdkVersionVerificationTest | isSdkVersionTheLatestPublished | Network response = " + response);
                // An empty or null message body counts as no answer, so the result is unavailable
                // rather than a failure.
                if (!TextUtils.isEmpty(response.mMessage)) { // is response
                    try {
                        compareLocalAndOnlineVersions(localVersion, response.mMessage, verificationCallback);
                    } catch (JSONException je) {
                        IVLogger.log("SdkVersionVerificationTest | isSdkVersionTheLatestPublished | Exception: " + je.getLocalizedMessage());
                        verificationCallback.onUnavailable();
                    }
                } else { // no response
                    verificationCallback.onUnavailable();
                }
            }

            @Override
            public void onError(HttpError error) {
                IVLogger.log("SdkVersionVerificationTest | isSdkVersionTheLatestPublished | onError = " + error);
                verificationCallback.onUnavailable();
            }
        });
    }

    private void compareLocalAndOnlineVersions(String localVersion, String networkMessageJSON, TestResults verificationCallback) throws JSONException {
        // Only the parameter is replaced here; the localVersion field keeps null when the bundle
        // had no value, and the output message then shows it as "null".
        localVersion = localVersion != null ? localVersion : "";
        // Throws JSONException if the body is not a JSON object or lacks a "name" value; the
        // caller maps that to onUnavailable.
        JSONObject jsonObject = new JSONObject(networkMessageJSON);
        onlineVersion = jsonObject.getString("name");
        IVLogger.log("SdkVersionVerificationTest | isSdkVersionTheLatestPublished | compareLocalAndOnlineVersions | Online version = " + onlineVersion + ", Local version = " + localVersion);
        // This is an exact string match: local "3.1.0" against online "3.1.0" succeeds, while
        // "3.1.0" against "3.1.1", or a value with a trailing space, fails.
        if (localVersion.equals(onlineVersion)) {
            verificationCallback.onSuccess();
        } else {
            verificationCallback.onFail(isMandatory());
        }
    }

    @Override
    public void execute(@Nullable Context context, @Nullable Bundle bundle, @NonNull TestResults verificationCallback) {
        // A non-null context and a granted INTERNET permission for this process are both needed
        // before any request is made; otherwise the test is reported unavailable.
        if (context != null && context.checkPermission(INTERNET_PERMISSION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            this.localVersion = bundle.getString(VERSION_VERIFICATION_KEY);
            isSdkVersionTheLatestPublished(localVersion, verificationCallback);
        } else {
            IVLogger.log("SdkVersionVerificationTest | execute | context is null");
            verificationCallback.onUnavailable();
        }
    }

    @Override
    public VerificationOutputTargets getVerificationOutputTargets(@Nullable Bundle bundle) {
        VerificationOutputTargets output = new VerificationOutputTargets();
        Bundle consoleBundle = new Bundle();
        // With local "3.1.0" and online "3.1.1", the message reads "Local SDK Version (3.1.0) is
        // different from online SDK version (3.1.1)..."; before a response arrives, the online
        // part is "null".
        String message = String.format(ON_FAIL_ERROR_MESSAGE, localVersion, onlineVersion);
        consoleBundle.putString("consoleOutput_key_log_error_string", message);
        // 2 = console output, 3 = Kibana output
        output.add(new VerificationOutputTarget(2, consoleBundle));
        output.add(new VerificationOutputTarget(3, getKibanaBundle(IntegrationTypeNameParser.getNameFor(bundle.getInt("integration_verifier_key_integrationType")), TEST_NAME, message)));
        return output;
    }
}
