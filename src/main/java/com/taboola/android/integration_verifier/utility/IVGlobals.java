/*
 * Holds a shared key string under which the integration type is stored.
 */
package com.taboola.android.integration_verifier.utility;

public class IVGlobals {
    public static final String KEY_INTEGRATION_TYPE = "integration_verifier_key_integrationType";
}
