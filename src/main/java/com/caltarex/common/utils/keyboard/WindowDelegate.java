/*
 * Wraps an Android Window so callers can read the decor view height, visible display frame and
 * soft input mode, and set that mode, through one object.
 */
package com.caltarex.common.utils.keyboard;

import android.graphics.Rect;
import android.view.Window;

public class WindowDelegate {
    public final Window window;

    public WindowDelegate(Window window) {
        this.window = window;
    }

    public int getDecorViewHeight() {
        return window.getDecorView().getHeight();
    }

    public int getWindowSoftInputMode() {
        return window.getAttributes().softInputMode;
    }

    /**
     * Fills the given Rect in place; nothing is returned.
     */
    public void getWindowVisibleDisplayFrame(Rect rect) {
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
    }

    public void setWindowSoftInputMode(int softInputMode) {
        window.setSoftInputMode(softInputMode);
    }
}
