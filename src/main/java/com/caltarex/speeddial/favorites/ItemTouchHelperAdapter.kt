/*
 * Lets a touch helper move items, check edit state and decide which holders may drag.
 */
package com.caltarex.speeddial.favorites

import androidx.recyclerview.widget.RecyclerView

interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun isInEditState(): Boolean
    fun canDragHolder(viewHolder: RecyclerView.ViewHolder): Boolean
}
