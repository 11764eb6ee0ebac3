// Stand-in for MayI's PermissionBean (com.thanosfisherman.mayi, not served): one permission's answer.
package com.thanosfisherman.mayi;

public final class PermissionBean {
    private final String simpleName;
    private final boolean isGranted;
    private final boolean isPermanentlyDenied;

    public PermissionBean(String simpleName, boolean isGranted, boolean isPermanentlyDenied) {
        this.simpleName = simpleName;
        this.isGranted = isGranted;
        this.isPermanentlyDenied = isPermanentlyDenied;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public boolean isGranted() {
        return isGranted;
    }

    public boolean isPermanentlyDenied() {
        return isPermanentlyDenied;
    }
}
