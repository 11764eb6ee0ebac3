/*
 * Contract for starting, stopping and clearing a VPN provider, handling activity results and
 * keeping a reconnect flag.
 */
package com.caltarex.vpnclient;

public interface VpnProvider {
    /**
     * Interface fields are implicitly static and final, so this one holder and its mutable flags
     * are shared by every user.
     */
    public static final VpnProviderHolder holder = new VpnProviderHolder();

    void clear();

    boolean isNeedReconnect();

    boolean onActivityResult(int requestCode, int resultCode);

    void setNeedReconnect(boolean isNeedReconnect);

    void start();

    void stop();

    public static class VpnProviderHolder {
        public String NEED_RECONNECT_VPN = "needReconnectVpn";
        public boolean isConnected = false;
        public boolean isConnecting = false;

        public VpnProviderHolder() {
        }
    }
}
