/*
 * Builds a single-line suggestion row, density(48) high, whose only text line shows the url. The
 * init block inflates the layout, applies textColor and sets arrow rotation, but leaves the title
 * empty. A caller must then call makeBold or updateTitleText to fill it, and setIcon and
 * setOnArrowIconClickListener as needed.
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
internal class SingleLineSuggestionView(
    context: Context,
    private val model: SuggestionModel,
    private val privacySettings: IncognitoSettings
) : FrameLayout(context), SuggestionItemView {

    override fun isIncognito() = privacySettings.isIncognito()

    override val suggestionModel
        get() = model

    init {
        val view = inflate(context, R.layout.suggestion_single_line_item, this)
        view.selectableItemBackground()
        findViewById<TextView>(R.id.title_text_view).setTextColor(textColor)

        // Direction comes from the resource configuration: 0 degrees for left-to-right, 90 for
        // right-to-left.
        if (context.resources.configuration.layoutDirection != ViewCompat.LAYOUT_DIRECTION_RTL)
            findViewById<ImageView>(R.id.arrow_icon_image_view).rotation = 0f
        else findViewById<ImageView>(R.id.arrow_icon_image_view).rotation = 90f
    }

    /**
     * An exact query/url match sends the full url to makeBold as both arguments. Otherwise
     * updateTitleText decides, forwarding isOnlyFirstLetter.
     */
    fun makeBold(isOnlyFirstLetter: Boolean = false) {
        if (model.query == model.url) {
            findViewById<TextView>(R.id.title_text_view).text = model.url
            findViewById<TextView>(R.id.title_text_view).makeBold(model.url, model.url)
        } else updateTitleText(isOnlyFirstLetter)
    }

    fun updateTitleText(isOnlyFirstLetter: Boolean) {
        val url = model.url
        val query = model.query

        // Url "news.org" (8) with query "news.org/x" (10) gives plain text, while query "ne" (2)
        // goes to makeBold.
        if (query.length >= url.length)
            findViewById<TextView>(R.id.title_text_view).text = model.url
        else findViewById<TextView>(R.id.title_text_view).makeBold(url, query, isOnlyFirstLetter)
    }

    fun setIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.icon_image_view).setImageResource(icon)
    }

    fun setOnArrowIconClickListener(delegate: SuggestionItemDelegate) {
        // When the query equals the url, no arrow is shown and no listener is set.
        if (model.query != model.url) {
            findViewById<ImageView>(R.id.arrow_icon_image_view).visible()
            findViewById<ImageView>(R.id.arrow_icon_image_view).setOnClickListener { delegate.onSuggestionItemArrowClicked(model) }
        }
    }

    /**
     * Each call returns new full-width params, density(48) high.
     */
    override fun getLayoutParams() = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        density(48)
    )
}
