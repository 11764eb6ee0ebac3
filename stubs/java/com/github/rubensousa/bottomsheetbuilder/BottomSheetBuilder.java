// Stand-in for BottomSheetBuilder (com.github.rubensousa:bottomsheetbuilder, not served): builds a
// bottom-sheet dialog listing the visible items of a menu resource; a tapped item goes to the click
// listener and closes the sheet. toggleVisibility is this project's addition to the builder.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.ColorRes;
import androidx.annotation.MenuRes;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomSheetBuilder {
    public static final int MODE_LIST = 0;

    private final Context context;
    private final MenuBuilder menu;
    private int backgroundColor = android.R.color.white;
    private BottomSheetItemClickListener itemClickListener;

    public BottomSheetBuilder(Context context, CoordinatorLayout coordinatorLayout) {
        this.context = context;
        this.menu = new MenuBuilder(context);
    }

    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(@ColorRes int color) {
        backgroundColor = color;
        return this;
    }

    public BottomSheetBuilder setMenu(@MenuRes int menuRes) {
        new MenuInflater(context).inflate(menuRes, menu);
        return this;
    }

    public BottomSheetBuilder toggleVisibility(int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        return new BottomSheetMenuDialog(context, menu, backgroundColor, itemClickListener);
    }
}
