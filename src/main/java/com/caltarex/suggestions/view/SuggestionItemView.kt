/*
 * Contract for suggestion rows: implementers supply the model and incognito flag, and textColor is
 * #c2c2c2 when incognito, black otherwise.
 */
package com.caltarex.suggestions.view

import android.graphics.Color
import com.caltarex.suggestions.SuggestionModel

internal interface SuggestionItemView {
    val suggestionModel: SuggestionModel
    fun isIncognito(): Boolean
    val textColor: Int
        get() = if (isIncognito())
            Color.parseColor("#c2c2c2") else Color.BLACK
}
