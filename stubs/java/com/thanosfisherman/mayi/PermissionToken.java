// Stand-in for MayI's PermissionToken (com.thanosfisherman.mayi, not served): handed to a rationale;
// continue asks the system, skip answers "denied".
package com.thanosfisherman.mayi;

public interface PermissionToken {
    void continuePermissionRequest();

    void skipPermissionRequest();
}
