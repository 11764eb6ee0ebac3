/*
 * A tab label with fixed text styling whose color follows two things: its selection state and the
 * incognito setting. That gives four possible colors. The color is chosen only inside setSelected,
 * so the text keeps its default color until the first call. An incognito change shows up only at
 * the next selection change.
 */
package com.caltarex.news.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.extensions.color
import com.caltarex.news.R

@SuppressLint("ViewConstructor")
class TabHeaderView(
    context: Context,
    val incognitoSettings: IncognitoSettings
) : TextView(context) {

    init {
        id = android.R.id.text1
        textSize = 12f
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        // Long titles wrap to at most two lines, then end in an ellipsis.
        maxLines = 2
        setBackgroundResource(R.drawable.tab_header_background)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Example: selected while incognito gives selectedTabColorPrivate, and unselected while
        // not incognito gives normalTabColorPublic.
        setTextColor(
            if (selected) {
                val colorRes = if (incognitoSettings.isIncognito()) {
                    R.color.selectedTabColorPrivate
                } else {
                    R.color.selectedTabColorPublic
                }
                context.color(colorRes)
            } else {
                val colorRes = if (incognitoSettings.isIncognito()) {
                    R.color.normalTabColorPrivate
                } else {
                    R.color.normalTabColorPublic
                }
                context.color(colorRes)
            }
        )
    }
}
