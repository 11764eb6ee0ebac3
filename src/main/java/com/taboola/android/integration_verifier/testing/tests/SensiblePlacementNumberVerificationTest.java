/*
 * Checks that the placement count in the bundle lies in the inclusive range MIN_PLACEMENT_SIZE to
 * MAX_PLACEMENT_SIZE, and reports success or failure to the callback. The output targets carry a
 * fixed message built only from the two limits, so they do not depend on the actual count or on
 * execute having run.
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

public class SensiblePlacementNumberVerificationTest extends VerificationTest {

    public static final String TEST_NAME = "SensiblePlacementNumberVerification";
    public static final int MIN_PLACEMENT_SIZE = 1;
    public static final int MAX_PLACEMENT_SIZE = 12;
    public static final String WARNING_MESSAGE = "SensiblePlacementNumberVerificationTest | Please use at least %s placement requests and no more than %s.";

    public static final String KEY_NUMBER_OF_SET_PLACEMENTS = "sensiblePlacementNumber_numberOfSetPlacements";

    public SensiblePlacementNumberVerificationTest(int sensitivityLevel, boolean isMandatory) {
        super(sensitivityLevel, isMandatory);
    }

    @Override
    public void execute(@Nullable Context context, @Nullable Bundle bundle, @NonNull TestResults verificationCallback) {

        // Bundle.getInt returns 0 for a missing key, so an absent count falls below the minimum
        // and fails.
        int numberOfSetPlacements = bundle.getInt(KEY_NUMBER_OF_SET_PLACEMENTS);

        // Both bounds are inclusive: 1 and 12 pass, while 0 and 13 fail.
        if (numberOfSetPlacements >= MIN_PLACEMENT_SIZE && numberOfSetPlacements <= MAX_PLACEMENT_SIZE) {
            verificationCallback.onSuccess();
        } else {
            verificationCallback.onFail(isMandatory());
        }
    }

    @Override
    public VerificationOutputTargets getVerificationOutputTargets(@Nullable Bundle bundle) {
        VerificationOutputTargets output = new VerificationOutputTargets();
        Bundle consoleBundle = new Bundle();
        // Stored under the error key; the text names the limits, for example "at least 1 placement
        // requests and no more than 12".
        consoleBundle.putString("consoleOutput_key_log_error_string",
                                String.format(WARNING_MESSAGE, MIN_PLACEMENT_SIZE, MAX_PLACEMENT_SIZE));
        // 2 = console output, 3 = Kibana output
        output.add(new VerificationOutputTarget(2, consoleBundle));
        // The same formatted message is built a second time here for the other target.
        output.add(new VerificationOutputTarget(3, getKibanaBundle(IntegrationTypeNameParser.getNameFor(bundle.getInt("integration_verifier_key_integrationType")), TEST_NAME, String.format(WARNING_MESSAGE, MIN_PLACEMENT_SIZE, MAX_PLACEMENT_SIZE))));

        return output;
    }
}
