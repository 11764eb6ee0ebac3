package com.cyratra.android.js;

public interface JsInitDataObserver {
    void onData(String data);
}
