/*
 * Marks int values as bottom bar states: zero collapsed, one expanded.
 */
package com.caltarex.bottombarbase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BottomBarState {
    int COLLAPSED = 0;
    int EXPANDED = 1;
}
