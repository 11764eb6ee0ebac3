package com.caltarex.common.managers

/**
 * Ordinal order matters: getState maps an int level to a constant by its position.
 */
enum class SecureState {
    NONE, // default state
    HTTP_SHOW_WARNING, // http
    EV_SECURE, // Secure https website with an extended validation (EV) certificate
    SECURE, // Secure https website with a valid certificate.
    SECURITY_WARNING, // Secure https website with warnings, ex. Mixed Content (some resources loaded over plain http).
    SECURE_WITH_POLICY_INSTALLED_CERT, // Secure https website with a certificate installed by policy on the device.
    DANGEROUS; // The connection is actively dangerous or the site is known to be deceptive.

    companion object {
        fun getState(level: Int): SecureState {
            // Throws for a level outside 0..6.
            return values()[level]
        }
    }
}
