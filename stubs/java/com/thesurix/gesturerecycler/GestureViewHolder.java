// Stand-in for com.thesurix.gesturerecycler.GestureViewHolder (gesture-recycler library, not served): a
// row that says whether it can be dragged or swiped and which view starts a manual drag.
package com.thesurix.gesturerecycler;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    @Nullable
    public View getDraggableView() {
        return null;
    }

    public abstract boolean canDrag();

    public abstract boolean canSwipe();
}
