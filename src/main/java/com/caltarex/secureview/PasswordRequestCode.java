/*
 * Defines five source-retained int codes, 20001 to 20005, that tag password requests, with NONE as
 * the last value.
 */
package com.caltarex.secureview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PasswordRequestCode {
    int NEW_PASSWORD_REQUEST_CODE = 20001;
    int REMOVE_PASSWORD_REQUEST_CODE = 20002;
    int CHANGE_PASSWORD_REQUEST_CODE = 20003;
    int CHECK_PASSWORD_REQUEST_CODE = 20004;
    int NONE = 20005;
}
