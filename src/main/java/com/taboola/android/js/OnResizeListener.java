/*
 * Callback for placement height changes and orientation changes; @Keep preserves it when code is
 * shrunk.
 */
package com.taboola.android.js;

import android.webkit.WebView;

import androidx.annotation.Keep;

@Keep
public interface OnResizeListener {
    void onResize(WebView webView, String placementName, int newHeight);

    void onOrientationChange(WebView webView, int newMode);
}
