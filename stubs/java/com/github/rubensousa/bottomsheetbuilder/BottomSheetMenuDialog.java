// Stand-in for BottomSheetBuilder (com.github.rubensousa:bottomsheetbuilder, not served): the sheet, a
// material BottomSheetDialog holding one row per visible menu item.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetMenuDialog extends BottomSheetDialog {

    BottomSheetMenuDialog(Context context, Menu menu, int backgroundColor, final BottomSheetItemClickListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(backgroundColor);
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        int padding = rowHeight / 3;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            // Each row shows only the item title, in a fixed dark text colour; the library's list
            // rows also show the item's icon, and their text colour can be set.
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setTextColor(0xDE000000);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onBottomSheetItemClick(new BottomSheetMenuItem(item));
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
        setContentView(list);
    }
}
