/*
 * Lazily builds the NewsService from the shared Retrofit instance on the first get and returns
 * that object until onCleared drops it; the next get then builds a new one.
 */
package com.caltarex.news.provider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ServiceModule;

import retrofit2.RetrofitSingleton;

@Keep
public final class NewsServiceSingleton {
    public static NewsService singleton;
    public static final NewsServiceSingleton instance = new NewsServiceSingleton();

    @Keep
    @NonNull
    public static NewsService get() {
        if (singleton == null) {
            singleton = ServiceModule.newsService(RetrofitSingleton.get());
        }

        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
