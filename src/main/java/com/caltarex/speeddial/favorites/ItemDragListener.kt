/*
 * Drag-start callback whose default body does nothing, so overriding is optional.
 */
package com.caltarex.speeddial.favorites

import androidx.recyclerview.widget.RecyclerView

interface ItemDragListener<T> {

    fun onStartDragOccur(model: T, holder: RecyclerView.ViewHolder) {
    }

}
