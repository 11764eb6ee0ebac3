// Plain stand-in for TBPlacementRequest of the recommendation-ad SDK (not served, an ad service).
package com.taboola.android.api;

public class TBPlacementRequest {
    private final String name;
    private int recCount;
    private int thumbnailWidth;
    private int thumbnailHeight;

    public TBPlacementRequest(String name, int recCount) {
        this.name = name;
        this.recCount = recCount;
    }

    public TBPlacementRequest setRecCount(int recCount) {
        this.recCount = recCount;
        return this;
    }

    /**
     * The thumbnail size is only stored, and nothing in this stub reads it back or requests
     * thumbnails of that size.
     */
    public TBPlacementRequest setThumbnailSize(int width, int height) {
        thumbnailWidth = width;
        thumbnailHeight = height;
        return this;
    }

    String getName() {
        return name;
    }
}
