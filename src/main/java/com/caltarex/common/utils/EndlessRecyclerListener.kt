/*
 * Callback that a scroll listener calls to request another page of items.
 */
package com.caltarex.common.utils

interface EndlessRecyclerListener {

    fun onLoadMore(page: Int)

}
