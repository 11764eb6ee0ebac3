/*
 * Creates a LinearLayout for the given context that stacks its children vertically.
 */
package com.caltarex.suggestions

import android.content.Context
import android.widget.LinearLayout

fun verticalLayout(context: Context): LinearLayout {
    return LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }
}
