/*
 * Runs integration verification tests and records their outcomes. The constructor builds
 * SessionData, a TestsManager and an OutputsManager, the last two sharing the given
 * NetworkManager. verifyIntegration turns verification on through the static isEnabled flag,
 * records whether a mandatory failure should stop it, and requests a fresh session id. verify
 * looks up each requested test by id and executes it with a callback. For each test, the callback
 * adds a Success, Fail or Unavailable entry to the status report, logs it and notifies the
 * request's observer. A failure also runs the test's output targets and may switch verification
 * off for the whole process.
 */
package com.taboola.android.integration_verifier;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.integration_verifier.outputing.OutputsManager;
import com.taboola.android.integration_verifier.requests.VerificationRequest;
import com.taboola.android.integration_verifier.testing.TestsManager;
import com.taboola.android.integration_verifier.testing.VerificationTest;
import com.taboola.android.integration_verifier.utility.IVLoggedException;
import com.taboola.android.integration_verifier.utility.IVLogger;
import com.taboola.android.integration_verifier.utility.SessionData;
import com.taboola.android.utils.Logger;

public class IntegrationVerifier {

    /**
     * Set only by verifyIntegration and read in the onFail callback inside verify.
     */
    public boolean shouldStopOnMandatoryFail = false;
    public OutputsManager outputsManager;
    public TestsManager testsManager;
    public SessionData sessionData;
    public static boolean DEBUG_MODE; // If true, don't stop on mandatory fail even if configured to stop.
    public static boolean isEnabled = false; // If true, integration verification is being used.

    public static boolean isEnabled() {
        return isEnabled;
    }

    public IntegrationVerifier(NetworkManager networkManager) {
        // The log level is set before any other work, so the managers created below already run
        // under it.
        Logger.setLogLevel(2);
        sessionData = new SessionData();
        testsManager = new TestsManager(networkManager);
        outputsManager = new OutputsManager(networkManager);
        // isEnabled is static, so creating any new verifier turns verification off for every
        // caller until verifyIntegration runs again.
        resetToDefaultValues();
    }

    private void resetToDefaultValues() {
        isEnabled = false;
        shouldStopOnMandatoryFail = false;
    }

    public void clearStatusReport() {
        testsManager.clearStatusReport();
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public TestsManager getTestsManager() {
        return testsManager;
    }

    public void logStatusReport() {
        testsManager.logStatusReport();
    }

    /**
     * Each callback captures its own testId, test and bundle, so results are reported against the
     * right test whatever order the tests finish in. The loop never checks isEnabled, so tests
     * later in the list still run after a stopping failure.
     */
    public void verify(@NonNull final VerificationRequest verificationRequest) {
        for (final int testId : verificationRequest.getTestsIds()) {
            final VerificationTest verificationTest = testsManager.getVerificationTest(testId);
            final Bundle verificationRequestBundle = verificationRequest.getBundle();
            // A bundle without this key gives integration type 0 in the status report.
            final int integrationType = verificationRequestBundle.getInt("integration_verifier_key_integrationType", 0);
            verificationTest.execute(verificationRequest.getContext(), verificationRequestBundle, new VerificationTest.TestResults() {
                @Override
                public void onSuccess() {
                    testsManager.addToStatusReport(integrationType, verificationTest, "Success");
                    IVLogger.log("IntegrationVerifier | verify() | " + verificationTest.getClass().getSimpleName() + " | onSuccess()");
                    if (verificationRequest.isObserved()) {
                        verificationRequest.getVerificationRequestObserver().onSuccess(testId);
                    }
                }
                @Override
                public void onFail(boolean isMandatory) {
                    testsManager.addToStatusReport(integrationType, verificationTest, "Fail");
                    IVLogger.log("IntegrationVerifier | verify() | " + verificationTest.getClass().getSimpleName() + " | onFail()");
                    // Output targets are chosen by the test from the request bundle, and outputs
                    // run only on failure.
                    outputsManager.executeOutputs(verificationTest.getVerificationOutputTargets(verificationRequestBundle));
                    if (verificationRequest.isObserved()) {
                        verificationRequest.getVerificationRequestObserver().onFail(testId, isMandatory);
                    }
                    // Verification stops only when all three conditions hold. For example,
                    // shouldStopOnMandatoryFail true, DEBUG_MODE false and isMandatory true sets
                    // isEnabled to false. With DEBUG_MODE true, or for a non-mandatory failure,
                    // verification stays enabled.
                    if (!DEBUG_MODE && shouldStopOnMandatoryFail && isMandatory) {
                        isEnabled = false;
                    }
                }
                @Override
                public void onUnavailable() {
                    testsManager.addToStatusReport(integrationType, verificationTest, "Unavailable");
                    IVLogger.log("IntegrationVerifier | verify() | " + verificationTest.getClass().getSimpleName() + " | onUnavailable()");
                    if (verificationRequest.isObserved()) {
                        verificationRequest.getVerificationRequestObserver().onUnavailable(testId);
                    }
                }
            });
        }
    }

    public void verifyIntegration(final Context context, final boolean shouldStopOnMandatoryFail) {
        // The check runs before any state changes, so a null context leaves isEnabled and the stop
        // flag as they were.
        if (context == null) {
            throw new IVLoggedException("verifyIntegration called with null context, a valid context is required.");
        }
        isEnabled = true;
        this.shouldStopOnMandatoryFail = shouldStopOnMandatoryFail;
        // The session id is refreshed only after verification is enabled and configured.
        sessionData.requestFreshSessionId(context);
    }

}
