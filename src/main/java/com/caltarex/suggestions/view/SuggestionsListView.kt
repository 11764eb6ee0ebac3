/*
 * Keeps the latest result of each suggestion source in its own field and rebuilds the whole list
 * from these fields on every change. Each callback stores its data and calls render(), which
 * empties the container and adds rows again in a fixed order. Top sites and engine suggestions
 * carry the start time of the lookup that produced them, and isOutdated compares it with the
 * newest time seen so far. setupWith has to run first: until privacySettings is set, render only
 * sets the background and adds no rows.
 */
package com.caltarex.suggestions.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.suggestions.AutoCompleteListener
import com.caltarex.suggestions.R
import com.caltarex.suggestions.SuggestionModel
import com.caltarex.suggestions.search_engine.SearchSettings
import com.caltarex.suggestions.trending.TrendingSearchesLogger
import com.caltarex.suggestions.verticalLayout

/**
 * The panel under the address bar that AutocompleteController fills: the clipboard link, the top
 * site and the search engine's suggestions, then history and bookmark matches; trending searches
 * while the query is blank. Results of a lookup older than the latest one are dropped.
 */
class SuggestionsListView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs),
    AutoCompleteListener, SuggestionItemDelegate {

    /**
     * A ScrollView takes a single direct child, so every row goes into this container rather than
     * into the view itself.
     */
    private val container = verticalLayout(context)
    /**
     * Created once and reused; render adds it back as the last entry while trending searches are
     * shown.
     */
    private val trendingSearchesView = TrendingSearchesView(context)

    private var privacySettings: IncognitoSettings? = null
    private var searchSettings: SearchSettings? = null
    private var suggestionsListener: SuggestionsListener? = null

    /**
     * Start time of the newest lookup seen so far; it stays 0 until the first timed result
     * arrives.
     */
    private var startedRunnableTime = 0L
    private var clipboardSuggestion: SuggestionModel? = null
    private var topSites: List<SuggestionModel> = emptyList()
    private var suggestions: List<SuggestionModel> = emptyList()
    private var histories: List<SuggestionModel> = emptyList()
    private var bookmarks: List<SuggestionModel> = emptyList()
    private var isTrendingSearchesShown = false

    init {
        addView(container)
    }

    fun setupWith(
        privacySettings: IncognitoSettings,
        searchSettings: SearchSettings,
        suggestionsListener: SuggestionsListener,
        trendingSearchesLogger: TrendingSearchesLogger
    ) {
        this.privacySettings = privacySettings
        this.searchSettings = searchSettings
        this.suggestionsListener = suggestionsListener
        trendingSearchesView.setSuggestionsListener(suggestionsListener)
        trendingSearchesView.setTrendingSearchesLogger(trendingSearchesLogger)
    }

    /**
     * Empties every source and hides trending searches, so the next render shows only the
     * background.
     */
    fun clearSuggestions() {
        clipboardSuggestion = null
        topSites = emptyList()
        suggestions = emptyList()
        histories = emptyList()
        bookmarks = emptyList()
        isTrendingSearchesShown = false
        render()
    }

    /**
     * History and bookmark results carry no start time, so they are never dropped as outdated;
     * their arrival hides trending searches.
     */
    override fun onHistoriesReceived(histories: List<SuggestionModel>) {
        this.histories = histories
        isTrendingSearchesShown = false
        render()
    }

    override fun onBookmarksReceived(bookmarks: List<SuggestionModel>) {
        this.bookmarks = bookmarks
        isTrendingSearchesShown = false
        render()
    }

    override fun onTopSitesReceived(topSites: List<SuggestionModel>, startedRunnableTime: Long) {
        if (isOutdated(startedRunnableTime)) return
        this.topSites = topSites
        render()
    }

    override fun onSuggestionsReceived(suggestions: List<SuggestionModel>, startedRunnableTime: Long) {
        if (isOutdated(startedRunnableTime)) return
        this.suggestions = suggestions
        render()
    }

    /**
     * The clipboard row is untouched by isOutdated and stays across lookups until
     * clearSuggestions.
     */
    override fun onClipboardUrlReceived(clipboardSuggestion: SuggestionModel) {
        this.clipboardSuggestion = clipboardSuggestion
        render()
    }

    override fun onBlankQuery() {
        clearSuggestions()
    }

    override fun showTrendingSearches(trendingSearches: List<SuggestionModel>) {
        trendingSearchesView.setTrendingSearches(trendingSearches)
        isTrendingSearchesShown = true
        render()
    }

    override fun hideTrendingSearches() {
        isTrendingSearchesShown = false
        render()
    }

    override fun onSuggestionItemArrowClicked(model: SuggestionModel) {
        suggestionsListener?.onSuggestionArrowClicked(model)
    }

    /**
     * A newer lookup replaces the previous one's top site and engine suggestions; an older one is
     * dropped.
     */
    private fun isOutdated(startedRunnableTime: Long): Boolean {
        // Example: with 100 stored, a result stamped 90 returns true and is ignored, while one
        // stamped 100 is kept next to the data already there. One stamped 120 stores 120 and
        // empties both lists before the caller stores its own, so the other source's rows from
        // lookup 100 do not linger.
        if (startedRunnableTime < this.startedRunnableTime) return true
        if (startedRunnableTime > this.startedRunnableTime) {
            this.startedRunnableTime = startedRunnableTime
            topSites = emptyList()
            suggestions = emptyList()
        }
        return false
    }

    private fun render() {
        // The background is set before the null check below, so it follows the incognito setting
        // on every render; without settings it uses the regular colour.
        val isIncognito = privacySettings?.isIncognito() == true
        setBackgroundColor(ContextCompat.getColor(context,
            if (isIncognito) R.color.suggestions_background_incognito else R.color.suggestions_background))
        // Removing every child also detaches trendingSearchesView, which could not be added again
        // while it still had a parent.
        container.removeAllViews()
        val privacySettings = privacySettings ?: return

        clipboardSuggestion?.let { addMultiLineRow(it, R.drawable.ic_suggestion_link, privacySettings) }
        topSites.forEach { addSingleLineRow(it, R.drawable.ic_suggestion_link, true, privacySettings) }
        // Without search settings, engine suggestions fall back to the link icon.
        val engineIcon = searchSettings?.searchEngine?.smallIconResId ?: R.drawable.ic_suggestion_link
        // Engine suggestions equal to a top site are skipped so the same entry is not listed
        // twice.
        suggestions.filter { it !in topSites }.forEach { addSingleLineRow(it, engineIcon, false, privacySettings) }
        histories.forEach { addMultiLineRow(it, R.drawable.ic_suggestion_history, privacySettings) }
        bookmarks.forEach { addMultiLineRow(it, R.drawable.ic_suggestion_bookmark, privacySettings) }
        if (isTrendingSearchesShown) container.addView(trendingSearchesView)
    }

    private fun addSingleLineRow(model: SuggestionModel, icon: Int, isOnlyFirstLetter: Boolean, privacySettings: IncognitoSettings) {
        val row = SingleLineSuggestionView(context, model, privacySettings)
        row.setIcon(icon)
        row.makeBold(isOnlyFirstLetter)
        // Arrow taps come back through onSuggestionItemArrowClicked, which forwards them to the
        // listener.
        row.setOnArrowIconClickListener(this)
        addRow(row, model)
    }

    private fun addMultiLineRow(model: SuggestionModel, icon: Int, privacySettings: IncognitoSettings) {
        val row = MultiLineSuggestionView(context, model, privacySettings)
        row.setIcon(icon)
        row.setOnArrowIconClickListener(this)
        addRow(row, model)
    }

    private fun addRow(row: View, model: SuggestionModel) {
        // Each row's click listener captures its own model, so a tap hands that exact suggestion
        // to the listener.
        row.setOnClickListener { suggestionsListener?.onSuggestionClicked(model) }
        container.addView(row)
    }
}
