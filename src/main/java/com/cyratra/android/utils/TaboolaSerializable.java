package com.cyratra.android.utils;

import androidx.annotation.Keep;

import com.cyratra.android.TaboolaWidget;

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
