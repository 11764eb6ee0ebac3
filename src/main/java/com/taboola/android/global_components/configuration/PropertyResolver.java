/*
 * Maps three ExtraProperty constants to the configuration key strings they are stored under; any
 * other constant yields an empty string.
 */
package com.taboola.android.global_components.configuration;

import com.taboola.android.utils.ExtraProperty;

public final class PropertyResolver {

    public static String resolve(ExtraProperty extraProperty) {
        switch (extraProperty) {
            case OVERRIDE_IMAGE_LOAD:
                return "overrideImageLoad";
            case HOST_NAME:
                return "TBBaseHostOverride";
            case FEATURE_FORCE_CLICK_ON_APP:
                return "shouldOpenClickOnPackage";
        }
        return "";
    }
}
