/*
 * Lazily creates the FeedbackService through ServiceModule over the shared Retrofit singleton and
 * caches it in a static field; onCleared empties that field so the following get call builds a new
 * service.
 */
package com.caltarex.feedback;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ServiceModule;

import retrofit2.RetrofitSingleton;

/**
 * Singleton class for holding unique instance of FeedbackService
 */
@Keep
public final class FeedbackServiceSingleton {

    public static FeedbackService singleton;

    public final static FeedbackServiceSingleton instance = new FeedbackServiceSingleton();

    @Keep
    @NonNull
    public static FeedbackService get() {
        if (singleton != null) return singleton;
        singleton = ServiceModule.feedbackService(RetrofitSingleton.get());
        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
