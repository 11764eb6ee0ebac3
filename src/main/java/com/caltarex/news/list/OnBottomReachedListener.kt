/*
 * Single-method callback that NewsRecyclerViewAdapter invokes when binding nears the list end.
 */
package com.caltarex.news.list

fun interface OnBottomReachedListener {
    fun onBottomReached()
}
