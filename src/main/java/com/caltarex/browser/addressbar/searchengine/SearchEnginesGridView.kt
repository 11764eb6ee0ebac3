/*
 * Builds one ImageView per engine in the view model's list order, so child n always shows engine
 * n; updateSelection relies on this to mark the picked tile. setupWith must run before setState,
 * resetSearchEngine or any tap, since viewModel and logger are set only there.
 */
package com.caltarex.browser.addressbar.searchengine

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import android.widget.ImageView
import com.caltarex.browser.addressbar.R
import com.caltarex.extensions.density
import com.caltarex.loggers.implmentation.SearchEngineEventLogger
import com.caltarex.suggestions.search_engine.SearchEngine

/**
 * The speed dial's grid of search engines, five to a row; a tapped engine becomes the picked one
 * and goes to the listener.
 */
class SearchEnginesGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridLayout(context, attrs) {

    enum class State { EXPANDED, COLLAPSED }

    private var state = State.COLLAPSED
    private var searchEngineChangeListener: SearchEngineChangeListener? = null
    private lateinit var viewModel: SearchEnginesViewModel
    private lateinit var logger: SearchEngineEventLogger

    init {
        columnCount = 5
    }

    fun setState(newState: State) {
        // The shown event is sent only on the change into EXPANDED; repeated EXPANDED calls send
        // nothing.
        if (newState == State.EXPANDED && state != State.EXPANDED) {
            logger.sendSpeedDialSearchEnginesGridShownEvent()
        }
        state = newState
    }

    fun setSearchEngineChangeListener(listener: SearchEngineChangeListener?) {
        searchEngineChangeListener = listener
    }

    fun setupWith(viewModel: SearchEnginesViewModel, logger: SearchEngineEventLogger) {
        this.viewModel = viewModel
        this.logger = logger
        // Clearing first lets setupWith run again without doubling the tiles.
        removeAllViews()
        val padding = density(10)
        viewModel.searchEngines.forEach { searchEngine ->
            addView(ImageView(context).apply {
                setImageResource(searchEngine.bigIconResId)
                setPadding(padding, padding, padding, padding)
                setBackgroundResource(R.drawable.search_engine_grid_item_background)
                contentDescription = searchEngine.displayName
                setOnClickListener { onSearchEngineClicked(searchEngine) }
            }, LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)).apply {
                width = 0
                height = 0
            })
        }
        updateSelection()
    }

    fun resetSearchEngine() {
        // Drops the grid pick for the saved engine and redraws the selection.
        viewModel.resetSearchEngine()
        updateSelection()
    }

    fun onParentConfigurationChanged() {
        requestLayout()
    }

    private fun onSearchEngineClicked(searchEngine: SearchEngine) {
        // The view model is updated before updateSelection and the listener run, so both see the
        // new engine.
        viewModel.selectSearchEngine(searchEngine)
        logger.sendSpeedDialSearchEngineClickedEvent("searchEngine", searchEngine.searchEngineName)
        updateSelection()
        searchEngineChangeListener?.onSpeedDialSearchEngineChanged(searchEngine)
    }

    private fun updateSelection() {
        viewModel.searchEngines.forEachIndexed { index, searchEngine ->
            getChildAt(index)?.isSelected = searchEngine == viewModel.selectedSearchEngine
        }
    }
}
