/*
 * Callback for the outcome of a placement render; @Keep keeps the interface from being stripped or
 * renamed when code is shrunk.
 */
package com.taboola.android.js;

import android.webkit.WebView;

import androidx.annotation.Keep;

@Keep
public interface OnRenderListener {
    void onRenderSuccessful(WebView webView, String placementName, int height);

    void onRenderFailed(WebView webView, String placementName, String errorDescription);
}
