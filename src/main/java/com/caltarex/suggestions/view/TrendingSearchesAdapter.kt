/*
 * Binds the list passed to setTrendingSearches to TextView chips inflated from
 * item_trending_search. The listener and the logger are plain properties set by the owner and read
 * only when a chip is tapped; if either is null, that step is skipped.
 */
package com.caltarex.suggestions.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.suggestions.R
import com.caltarex.suggestions.SuggestionModel
import com.caltarex.suggestions.trending.TrendingSearchesLogger

/**
 * One chip per trending search; a tap is logged and handed to the listener as a suggestion click.
 */
internal class TrendingSearchesAdapter : RecyclerView.Adapter<TrendingSearchesAdapter.ViewHolder>() {

    var suggestionsListener: SuggestionsListener? = null
    var trendingSearchesLogger: TrendingSearchesLogger? = null

    private var trendingSearches: List<SuggestionModel> = emptyList()

    /**
     * Only the list is replaced; the caller has to notify the adapter before the chips on screen
     * change.
     */
    fun setTrendingSearches(trendingSearches: List<SuggestionModel>) {
        this.trendingSearches = trendingSearches
    }

    /**
     * Null when the list is empty.
     */
    fun firstItem(): SuggestionModel? = trendingSearches.firstOrNull()

    override fun getItemCount() = trendingSearches.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trending_search, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = trendingSearches[position]
        holder.textView.text = model.query
        // The listener captures the model bound at this position, so a later rebind replaces it.
        holder.textView.setOnClickListener {
            trendingSearchesLogger?.sendTrendingSearchClickedEvent()
            suggestionsListener?.onSuggestionClicked(model)
        }
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
