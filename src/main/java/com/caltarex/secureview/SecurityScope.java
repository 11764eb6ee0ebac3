/*
 * Declares four source-retained int codes naming where a security check applies, in the same 10001
 * to 10007 range that SecurityAction uses for its 10005 and 10006.
 */
package com.caltarex.secureview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
public @interface SecurityScope {
    int START_APP = 10001;
    int START_DOWNLOAD_ACTIVITY = 10002;
    int SHOW_PRIVATE_TABS = 10003;
    int START_DOWNLOAD_WITH_WFS_DIALOG = 10007;
}
