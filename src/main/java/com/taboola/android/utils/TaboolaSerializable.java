/*
 * Wraps one TaboolaWidget reference in a Serializable holder, reachable both as a public field and
 * through its getter and setter.
 */
package com.taboola.android.utils;

import androidx.annotation.Keep;

import com.taboola.android.TaboolaWidget;

import java.io.Serializable;

@Keep
public class TaboolaSerializable implements Serializable {

    public TaboolaWidget taboolaWidget;

    public TaboolaWidget getTaboolaWidget() {
        return taboolaWidget;
    }

    public void setTaboolaWidget(TaboolaWidget taboolaWidget) {
        this.taboolaWidget = taboolaWidget;
    }

}
