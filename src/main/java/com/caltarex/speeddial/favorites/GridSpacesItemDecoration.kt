package com.caltarex.speeddial.favorites

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spreads the fixed-width cells of each row evenly over the grid width; headers that span the
 * whole row keep the full width.
 */
class GridSpacesItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = layoutManager.spanCount
        if (spanCount <= 0 || params.spanSize == spanCount) {
            return
        }
        val itemWidth = params.width
        val available = parent.width - parent.paddingLeft - parent.paddingRight
        if (itemWidth <= 0 || available <= itemWidth * spanCount) {
            return
        }
        val space = (available - itemWidth * spanCount) / spanCount
        outRect.left = space / 2
        outRect.right = space - space / 2
    }
}
