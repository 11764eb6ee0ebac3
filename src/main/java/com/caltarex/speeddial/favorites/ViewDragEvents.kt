/*
 * Drag callbacks: item moved, hiding add-favorite, drop permission between holders, drag mode,
 * dragged item scale reset.
 */
package com.caltarex.speeddial.favorites

import androidx.recyclerview.widget.RecyclerView

interface ViewDragEvents {
    fun onItemMoved()
    fun toggleAddFavorite(isHide: Boolean)
    fun canDropOver(
        current: RecyclerView.ViewHolder?,
        target: RecyclerView.ViewHolder?
    ): Boolean
    fun onDragModeChanged(isInDragMode: Boolean)
    fun setNormalScaleForDraggedItem(layoutPosition: Int)
}
