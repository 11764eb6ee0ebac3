// Plain stand-in for RevContentService, RevContent's ad service (not served, an ad service): there is
// never an ad (loadAd answers null, which the custom event reports as an empty response), and
// impressions are not sent anywhere.
package com.caltarex.revcontent.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.revcontent.RevContentImpressionLogger;
import com.caltarex.revcontent.data.RevContentConfig;
import com.caltarex.revcontent.data.RevContentNativeAd;
import com.ioc.Dependency;

import javax.inject.Singleton;

@Dependency
@Singleton
public class RevContentService implements RevContentImpressionLogger {

    @Nullable
    public RevContentNativeAd loadAd(int offset, int width, int height, @NonNull RevContentConfig config) {
        return null;
    }

    @Override
    public void logAdImpression(@NonNull RevContentNativeAd revContentNativeAd) {
    }
}
