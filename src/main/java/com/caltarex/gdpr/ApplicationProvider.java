/*
 * Hands shared code the Application instance, which is marked never null.
 */
package com.caltarex.gdpr;

import android.app.Application;

import androidx.annotation.NonNull;

public interface ApplicationProvider {
    @NonNull Application getApplication();
}
