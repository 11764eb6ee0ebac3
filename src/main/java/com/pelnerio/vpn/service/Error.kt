/*
 * Failure kinds the VPN service broadcasts under the "error" extra; NoError is the single success
 * value, compared by identity.
 */
package com.pelnerio.vpn.service

import java.io.Serializable

sealed class Error(val errorMessage: String): Serializable {
    object NoError: Error("")
    class Unreachable(errorMessage: String): Error(errorMessage)
    class TunnelSetupFailed(errorMessage: String): Error(errorMessage)
    class AuthFailed(errorMessage: String): Error(errorMessage)
    class GenericError(errorMessage: String): Error(errorMessage)
}
