// Stand-in for BottomSheetBuilder (com.github.rubensousa:bottomsheetbuilder, not served): a sheet row's
// menu item.
package com.github.rubensousa.bottomsheetbuilder.items;

import android.view.MenuItem;

public class BottomSheetMenuItem {
    private final MenuItem menuItem;

    public BottomSheetMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public int getId() {
        return menuItem.getItemId();
    }
}
