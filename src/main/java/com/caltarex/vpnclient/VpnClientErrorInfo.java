/*
 * Mutable pair of a VpnClientError and its description text, reachable both through public fields
 * and through getters and setters.
 */
package com.caltarex.vpnclient;

public class VpnClientErrorInfo {
    public VpnClientError error;
    public String description;

    /**
     * Stores both arguments exactly as given, null included.
     */
    public VpnClientErrorInfo(VpnClientError vpnClientError, String str) {
        this.error = vpnClientError;
        this.description = str;
    }

    public String getDescription() {
        return this.description;
    }

    public VpnClientError getError() {
        return this.error;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setError(VpnClientError vpnClientError) {
        this.error = vpnClientError;
    }
}
