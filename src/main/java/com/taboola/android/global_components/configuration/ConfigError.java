/*
 * Wraps a configuration failure message; toString adds a prefix and prints an empty message when
 * it is null.
 */
package com.taboola.android.global_components.configuration;

public class ConfigError {

    public String mError;

    public ConfigError(String error) {
        this.mError = error;
    }

    @Override
    public String toString() {
        return "Config error: " + (mError != null ? mError : "");
    }
}
