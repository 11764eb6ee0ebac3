/*
 * Compile-time-only int tags marking a link as plain link, image or video.
 */
package com.caltarex.browser.lite.presentation.bottom_sheet_dialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LinkType {
    int LINK = 1;
    int IMAGE = 2;
    int VIDEO = 3;
}
