/*
 * Watches a RecyclerView laid out by a LinearLayoutManager and asks the listener for the next page
 * when scrolling nears the end of the list. After each request it stays in a loading state until
 * the adapter's item count changes, which it takes as the previous page having arrived, and only
 * then may it fire again; reset returns to page 1 for a fresh list.
 */
package com.caltarex.common.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EndlessRecyclerOnScrollListener(private var layoutManager: LinearLayoutManager, var listener: EndlessRecyclerListener?) : RecyclerView.OnScrollListener() {


    private var previousTotalItemCount: Int = 0
    private var loading = true
    private val visibleThreshold = 5
    private var currentPage = 1
    private var firstVisibleItemPosition = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0


    fun onDetach() {
        listener = null
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        visibleItemCount = recyclerView.childCount
        totalItemCount = layoutManager.itemCount
        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()


        if (loading) {
            if (totalItemCount != previousTotalItemCount) {
                loading = false
                previousTotalItemCount = totalItemCount
            }
        }
        // Example: with 50 items, 10 attached children and first visible position 35, 50 - 10 = 40
        // <= 35 + 5, so the current page is requested.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItemPosition + visibleThreshold) {
            if (listener != null) {
                listener!!.onLoadMore(currentPage)
            }
            currentPage++
            loading = true
        }
    }


    fun reset() {
        previousTotalItemCount = 0
        currentPage = 1
        loading = true

    }
}
