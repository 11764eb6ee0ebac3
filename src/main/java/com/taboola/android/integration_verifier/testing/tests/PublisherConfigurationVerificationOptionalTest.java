/*
 * Checks a publisher configuration object passed in a Bundle for optional fields that were left
 * unset, and reports the result through the test callback. execute and
 * getVerificationOutputTargets each read the same serialized PublisherConfigParams from the bundle
 * under KEY_CONFIGURATION_PARAMS, so both must receive a bundle holding it. The first turns the
 * check into success or a failure flagged with isMandatory(). The second turns the list of missing
 * fields into a warning for two output targets.
 */
package com.taboola.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taboola.android.integration_verifier.testing.VerificationTest;
import com.taboola.android.integration_verifier.testing.output_connector.VerificationOutputTarget;
import com.taboola.android.integration_verifier.testing.output_connector.VerificationOutputTargets;
import com.taboola.android.integration_verifier.testing.tests.publisher_config.PublisherConfigParams;
import com.taboola.android.integration_verifier.utility.IVLoggedException;
import com.taboola.android.integration_verifier.utility.IVLogger;
import com.taboola.android.integration_verifier.utility.IntegrationTypeNameParser;

public class PublisherConfigurationVerificationOptionalTest extends VerificationTest {

    public static final String ON_FAIL_WARNING_MESSAGE_PREFIX = "PublisherConfigurationVerificationOptionalTest | The following configuration fields were not detected but you might want to set them: ";

    public static final String KEY_CONFIGURATION_PARAMS = "publisherConfigurationTest_key_configuration_params";

    public static final String TEST_NAME = "PublisherConfigurationVerificationOptional";

    public PublisherConfigurationVerificationOptionalTest(int sensitivityLevel, boolean isMandatory) {
        super(sensitivityLevel, isMandatory);
    }

    @Override
    public void execute(@Nullable Context context, @Nullable Bundle bundle, @NonNull TestResults verificationCallback) {
        // A null object under the key never reaches the callback, because
        // isPublisherConfigurationValid throws instead.
        if (isPublisherConfigurationValid((PublisherConfigParams) bundle.getSerializable(KEY_CONFIGURATION_PARAMS))) {
            verificationCallback.onSuccess();
        } else {
            // The failure is tagged with the mandatory flag given at construction.
            verificationCallback.onFail(isMandatory());
        }
    }

    private boolean isPublisherConfigurationValid(PublisherConfigParams publisherConfigParams) {
        if (publisherConfigParams == null) {
            throw new IVLoggedException("PublisherConfigurationVerificationOptionalTest | isPublisherConfigurationValid | PublisherConfigParams object is null.");
        }

        IVLogger.log("PublisherConfigurationVerificationOptionalTest | isPublisherConfigurationValid | PublisherConfigParams received | " + publisherConfigParams.toString());

        // The verdict comes entirely from the params object; this method only adds the null guard
        // and the log line.
        return publisherConfigParams.validateMissingOptionalParams();
    }

    @Override
    public VerificationOutputTargets getVerificationOutputTargets(@Nullable Bundle bundle) {

        PublisherConfigParams publisherConfigParams = (PublisherConfigParams) bundle.getSerializable(KEY_CONFIGURATION_PARAMS);

        VerificationOutputTargets output = new VerificationOutputTargets();
        // When hasMissingOptionalParams is false, the returned container stays empty and no output
        // is produced.
        if (publisherConfigParams.hasMissingOptionalParams()) {
            Bundle consoleBundle = new Bundle();
            String message = ON_FAIL_WARNING_MESSAGE_PREFIX + publisherConfigParams.getMissingOptionalParams();
            // Stored under the warning key, unlike the error key used by the other tests in this
            // package.
            consoleBundle.putString("consoleOutput_key_log_warning_string", message);

            // 2 = console output, 3 = Kibana output
            output.add(new VerificationOutputTarget(2, consoleBundle));
            // The integration type is read as an int from the same bundle and turned into a name;
            // a missing key reads as 0.
            output.add(new VerificationOutputTarget(3, getKibanaBundle(IntegrationTypeNameParser.getNameFor(bundle.getInt("integration_verifier_key_integrationType")), TEST_NAME, message)));
        }

        return output;
    }
}
