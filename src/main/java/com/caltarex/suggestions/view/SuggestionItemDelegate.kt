/*
 * Callback a suggestion row calls with its model when its arrow icon is tapped.
 */
package com.caltarex.suggestions.view

import com.caltarex.suggestions.SuggestionModel

interface SuggestionItemDelegate {
    fun onSuggestionItemArrowClicked(model: SuggestionModel)
}
