/*
 * Declares two source-retained int codes, 10005 and 10006, naming actions, usable on fields,
 * locals and parameters.
 */
package com.caltarex.secureview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
public @interface SecurityAction {
    int FINISH_APPLICATION = 10005;
    int FINISH_DOWNLOADS = 10006;
}
