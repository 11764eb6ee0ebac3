// Stand-in for BottomSheetBuilder (com.github.rubensousa:bottomsheetbuilder, not served): the item
// click callback.
package com.github.rubensousa.bottomsheetbuilder;

import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(BottomSheetMenuItem item);
}
