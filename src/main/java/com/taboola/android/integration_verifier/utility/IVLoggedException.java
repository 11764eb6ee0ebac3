/*
 * A runtime exception that also logs its message through the debug-only logger as soon as it is
 * constructed.
 */
package com.taboola.android.integration_verifier.utility;

public class IVLoggedException extends RuntimeException {
    public IVLoggedException(String errorMessage) {
        super(errorMessage);
        IVLogger.log(errorMessage);
    }
}
