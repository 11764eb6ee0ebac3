package com.caltarex.suggestions.view

import com.caltarex.suggestions.SuggestionModel

/**
 * The host's answer to the suggestions panel: a tapped row (or trending search) is opened or
 * searched, a tapped arrow puts the suggestion into the address bar.
 */
interface SuggestionsListener {
    fun onSuggestionClicked(model: SuggestionModel)
    fun onSuggestionArrowClicked(model: SuggestionModel)
}
