/*
 * Placement string constants. Because retention is SOURCE, the compiler discards this annotation.
 */
package com.caltarex.ads.provider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TaboolaPlacement {
    String SPEED_DIAL = "speed_dial";
    String WEB_BOTTOM = "bottom_page";
}
