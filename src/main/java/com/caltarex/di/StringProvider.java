/*
 * Supplies UI strings by resource id, a few fixed English defaults, and the base API endpoint.
 */
package com.caltarex.di;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

public interface StringProvider {
    /**
     * The default methods return fixed text unless an implementation overrides them.
     */
    default String getShortcutName() {
        return "Aloha";
    }

    default String getXiaomiShortcutName() {
        return "Aloha Browser";
    }

    default String getAdLabel() {
        return "Sponsored";
    }

    default String getNoConnectionString() {
        return "No connection";
    }

    String getBaseApiEndpoint();

    String getString(@StringRes int key);

    /**
     * This variant passes extra arguments along with the resource id.
     */
    String getString(@StringRes int key, String... arguments);

    String[] getStringArray(@ArrayRes int key);
}
