/*
 * Exposes a static install(Application) entry point whose body performs no action.
 */
package com.caltarex.browser.utils;

import android.app.Application;

public class StethoUtils {

    public static void install(Application application) {
    }
}
