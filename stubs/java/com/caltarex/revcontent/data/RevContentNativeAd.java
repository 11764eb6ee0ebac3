// Plain stand-in for RevContentNativeAd of RevContent's ad service (not served, an ad service): one
// native ad's texts, image and click URL, and the view key that matches its clicks.
package com.caltarex.revcontent.data;

import androidx.annotation.NonNull;

public class RevContentNativeAd {
    private final String headline;
    private final String description;
    private final String brand;
    private final String imageUrl;
    private final String clickUrl;
    private final String viewKey;

    public RevContentNativeAd(@NonNull String headline, @NonNull String description, @NonNull String brand,
                              @NonNull String imageUrl, @NonNull String clickUrl, @NonNull String viewKey) {
        this.headline = headline;
        this.description = description;
        this.brand = brand;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
        this.viewKey = viewKey;
    }

    @NonNull
    public String getHeadline() {
        return headline;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    @NonNull
    public String getBrand() {
        return brand;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    public String getClickUrl() {
        return clickUrl;
    }

    @NonNull
    public String getViewKey() {
        return viewKey;
    }
}
