/*
 * Extends the renderer-based adapter so that binding the item two places from the end of dataSet
 * calls a weakly held OnBottomReachedListener; both bind overloads run the same check.
 */
package com.caltarex.news.list

import androidx.recyclerview.widget.RecyclerView
import com.caltarex.rendererrecyclerview.RendererRecyclerViewAdapter
import java.lang.ref.WeakReference

class NewsRecyclerViewAdapter : RendererRecyclerViewAdapter() {

    companion object {
        private const val BOTTOM_REACH_OFFSET = 2
    }

    /**
     * Held weakly, so the caller must keep its own reference or notifications stop once it is
     * collected; stays null until setOnBottomReachedListener is called.
     */
    private var bottomReachedListenerRef: WeakReference<OnBottomReachedListener>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // With 10 items this fires when position 8 is bound, and again on every rebind of it; with
        // fewer than 2 items no position matches.
        if (position == dataSet.size - BOTTOM_REACH_OFFSET) {
            notifyBottomReached()
        }
    }

    private fun notifyBottomReached() {
        bottomReachedListenerRef?.get()?.onBottomReached()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (position == dataSet.size - BOTTOM_REACH_OFFSET) {
            notifyBottomReached()
        }
    }

    fun setOnBottomReachedListener(onBottomReachedListener: OnBottomReachedListener) {
        bottomReachedListenerRef = WeakReference(onBottomReachedListener)
    }

}
