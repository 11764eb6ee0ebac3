/*
 * Shows trending search suggestions as wrapped chips in a RecyclerView inside a vertical
 * LinearLayout. The constructor inflates the layout and wires the recycler. After that, callers
 * push the data, the suggestions listener and the logger through setters. Each setter forwards to
 * one shared adapter, which holds all of this state, so the view itself keeps none.
 */
package com.caltarex.suggestions.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.extensions.children
import com.caltarex.suggestions.R
import com.caltarex.suggestions.SuggestionModel
import com.caltarex.suggestions.trending.TrendingSearchesLogger
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import kotlinx.android.synthetic.main.view_trending_searches.*
import kotlinx.android.synthetic.main.view_trending_searches.view.*

@SuppressLint("ViewConstructor")
internal class TrendingSearchesView(context: Context) : LinearLayout(context) {

    // The one adapter behind every setter and both test getters; it is created before init runs,
    // so setUpRecyclerView can attach it.
    private val adapter = TrendingSearchesAdapter()

    // Never assigned here; setTrendingSearchesLogger hands the logger to the adapter instead.
    val trendingSearchesLogger: TrendingSearchesLogger? = null

    @get:VisibleForTesting
    val firstVisibleTrendingSearchModel: SuggestionModel?
        get() = adapter.firstItem()

    @get:VisibleForTesting
    val visibleTrendingSearchesViews: List<View>
        get() = trending_searches_recycler_view.children()

    init {
        orientation = VERTICAL
        // Inflation must come before setUpRecyclerView, because the synthetic
        // trending_searches_recycler_view accessor finds the recycler in the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_trending_searches, this)
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        // ChipsLayoutManager places items side by side and wraps them onto new rows.
        trending_searches_recycler_view.layoutManager = ChipsLayoutManager.newBuilder(context).build()
        trending_searches_recycler_view.adapter = adapter
        // The same item_space dimension is passed twice, so the gaps between chips are the same in
        // both directions.
        trending_searches_recycler_view.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.item_space),
                resources.getDimensionPixelOffset(R.dimen.item_space)
            )
        )
    }

    fun setSuggestionsListener(suggestionsListener: SuggestionsListener?) {
        adapter.suggestionsListener = suggestionsListener
    }

    fun setTrendingSearches(trendingSearches: List<SuggestionModel>) {
        adapter.setTrendingSearches(trendingSearches)
        // notifyDataSetChanged rebinds every visible item, so the whole new list shows even if it
        // differs from the old one at every position.
        adapter.notifyDataSetChanged()
    }

    fun setTrendingSearchesLogger(value: TrendingSearchesLogger?) {
        adapter.trendingSearchesLogger = value
    }
}
