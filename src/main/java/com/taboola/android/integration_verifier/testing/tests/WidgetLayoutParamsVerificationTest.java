/*
 * Rejects widget setups whose height value in the bundle is negative, and reports the result to
 * the callback. widgetParamsVerified stores the reason for a failure in mErrorMsg, and
 * getVerificationOutputTargets later copies it into both output targets. The two methods therefore
 * share state through that field, and the output call should follow execute.
 */
package com.taboola.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taboola.android.integration_verifier.testing.VerificationTest;
import com.taboola.android.integration_verifier.testing.output_connector.VerificationOutputTarget;
import com.taboola.android.integration_verifier.testing.output_connector.VerificationOutputTargets;
import com.taboola.android.integration_verifier.utility.IntegrationTypeNameParser;
import com.taboola.android.utils.MonitorUtils;

public class WidgetLayoutParamsVerificationTest extends VerificationTest {

    public static final String TAG = "WidgetLayoutParamsVerif";

    public static final String TEST_NAME = "WidgetLayoutParamsVerification";
    /**
     * The Bundle key is built from TAG, so it reads "WidgetLayoutParamsVerif.heightParam".
     */
    public static final String HEIGHT_PARAM = TAG + ".heightParam";
    public static final String BUNDLE_NULL_ERROR = "WidgetLayoutParamsVerification Bundle should never null.";
    public static final String ILLEGAL_VALUE_ERROR = "WidgetLayoutParamsVerificationTest | Height param was set to %s, please use fixed size (1-2 screen size) in case you have feed or big widget";
    /**
     * Only written on failure, so it stays null if no check has failed, and it keeps the last
     * reason across later passing runs of the same instance.
     */
    public String mErrorMsg;

    public WidgetLayoutParamsVerificationTest(int sensitivityLevel, boolean isMandatory) {
        super(sensitivityLevel, isMandatory);
    }

    private boolean widgetParamsVerified(Bundle bundle) {

        // A null bundle becomes a failure with its own message instead of a NullPointerException.
        if (bundle == null) {
            mErrorMsg = BUNDLE_NULL_ERROR;
            return false;
        }

        // A missing key reads as 0, which passes.
        int height = bundle.getInt(HEIGHT_PARAM);
        // Zero and positive heights pass, while -1 fails and its text comes from
        // MonitorUtils.sizeToString.
        if (height < 0) {
            mErrorMsg = String.format(ILLEGAL_VALUE_ERROR, MonitorUtils.sizeToString(height));
            return false;
        }

        return true;
    }

    @Override
    public void execute(@Nullable Context context, @Nullable Bundle bundle, @NonNull TestResults verificationCallback) {
        if (widgetParamsVerified(bundle)) {
            verificationCallback.onSuccess();
        } else {
            verificationCallback.onFail(isMandatory());
        }
    }

    @Override
    public VerificationOutputTargets getVerificationOutputTargets(@Nullable Bundle bundle) {
        VerificationOutputTargets output = new VerificationOutputTargets();
        Bundle consoleBundle = new Bundle();
        consoleBundle.putString("consoleOutput_key_log_error_string", mErrorMsg);
        // 2 = console output, 3 = Kibana output
        output.add(new VerificationOutputTarget(2, consoleBundle));
        // A null bundle is replaced by an empty one so getInt can be called, and the integration
        // type then reads as 0.
        output.add(new VerificationOutputTarget(3, getKibanaBundle(IntegrationTypeNameParser.getNameFor((bundle != null ? bundle : new Bundle()).getInt("integration_verifier_key_integrationType")), TEST_NAME, mErrorMsg)));
        return output;
    }
}
