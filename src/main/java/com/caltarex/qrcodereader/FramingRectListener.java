package com.caltarex.qrcodereader;

import android.graphics.Rect;

/**
 * Common interface for classes listening to the FramingRect changes
 */

public interface FramingRectListener {

    /**
     * Called with the view finder's rectangle each time it is recomputed, on size changes and on
     * every draw.
     */
    public void onFramingRectChanged(Rect newFramingRect);
}
