/*
 * Builds a two-line suggestion row, density(72) high, from a SuggestionModel. The init block
 * inflates the layout, colors both lines from textColor, sets the title, fills the url line and
 * rotates the arrow for layout direction. Callers then add setIcon and, optionally, an arrow
 * handler that passes the model to a SuggestionItemDelegate.
 */
package com.caltarex.suggestions.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat

import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.extensions.density
import com.caltarex.extensions.selectableItemBackground
import com.caltarex.extensions.visible
import com.caltarex.suggestions.R
import com.caltarex.suggestions.SuggestionModel
import com.caltarex.suggestions.makeBold

@SuppressLint("ViewConstructor")
internal class MultiLineSuggestionView(
    context: Context,
    val model: SuggestionModel,
    var privacySettings: IncognitoSettings
) : FrameLayout(context), SuggestionItemView {

    override fun isIncognito() = privacySettings.isIncognito()

    override val suggestionModel
        get() = model

    init {
        val view = inflate(context, R.layout.suggestion_multi_line_line_item, this)
        view.selectableItemBackground()
        findViewById<TextView>(R.id.title_text_view).setTextColor(textColor)
        findViewById<TextView>(R.id.url_text_view).setTextColor(textColor)
        // Incognito rows draw the url line at half opacity, on top of the lighter textColor both
        // lines already use.
        findViewById<TextView>(R.id.url_text_view).alpha = if (privacySettings.isIncognito()) 0.5f else 1f
        findViewById<TextView>(R.id.title_text_view).text = model.title

        // An exact match goes to makeBold with the whole url as both arguments, because
        // updateUrlText would show it as plain text: equal lengths pass its length check.
        if (model.query == model.url) {
            findViewById<TextView>(R.id.url_text_view).text = model.url
            findViewById<TextView>(R.id.url_text_view).makeBold(model.url, model.url)
        } else updateUrlText()

        // The arrow stays at 0 degrees for left-to-right and turns 90 degrees for right-to-left.
        if (ViewCompat.getLayoutDirection(this) != ViewCompat.LAYOUT_DIRECTION_RTL)
            findViewById<ImageView>(R.id.arrow_icon_image_view).rotation = 0f
        else findViewById<ImageView>(R.id.arrow_icon_image_view).rotation = 90f
    }

    fun updateUrlText() {
        val url = model.url
        val query = model.query

        // A query at least as long as the url shows the url as plain text. Otherwise, for example
        // with url "example.com" (11) and query "exa" (3), both go to makeBold.
        if (query.length >= url.length)
            findViewById<TextView>(R.id.url_text_view).text = model.url
        else findViewById<TextView>(R.id.url_text_view).makeBold(url, query)
    }

    fun setIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.icon_image_view).setImageResource(icon)
    }

    fun setOnArrowIconClickListener(delegate: SuggestionItemDelegate) {
        // The arrow is made visible only once a delegate is attached, and a click hands this row's
        // model back.
        findViewById<ImageView>(R.id.arrow_icon_image_view).visible()
        findViewById<ImageView>(R.id.arrow_icon_image_view).setOnClickListener { delegate.onSuggestionItemArrowClicked(model) }
    }

    /**
     * Each call returns a new params object, full width and density(72) high.
     */
    override fun getLayoutParams() = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        density(72)
    )
}
