/*
 * Receives the init data string that JS passes to onJsInitDataAvailable.
 */
package com.taboola.android.js;

public interface JsInitDataObserver {
    void onData(String data);
}
