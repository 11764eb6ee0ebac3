// Plain stand-in for TBRecommendationItem of the recommendation-ad SDK (not served, an ad service).
// The no-ad stand-in never hands out items; each view getter keeps one instance per item.
package com.taboola.android.api;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TBRecommendationItem {
    private final String id;
    private View thumbnailView;
    private TextView titleView;

    TBRecommendationItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public View getThumbnailView(Context context) {
        if (thumbnailView == null) {
            thumbnailView = new ImageView(context);
        }
        return thumbnailView;
    }

    public TextView getTitleView(Context context) {
        if (titleView == null) {
            titleView = new TextView(context);
        }
        return titleView;
    }

    @Nullable
    public TextView getBrandingView(Context context) {
        return null;
    }

    public void notifyVisible() {
    }
}
