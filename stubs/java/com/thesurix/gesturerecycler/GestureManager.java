// Stand-in for com.thesurix.gesturerecycler.GestureManager (gesture-recycler library, not served): wires an
// ItemTouchHelper to a RecyclerView whose adapter is a GestureAdapter; rows that canDrag() move in the
// given directions (long press, or the row's draggable view with manual drag), none is swiped away.
package com.thesurix.gesturerecycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GestureManager {

    private GestureManager() {
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean manualDragEnabled;
        private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setManualDragEnabled(boolean enabled) {
            manualDragEnabled = enabled;
            return this;
        }

        public Builder setDragFlags(int flags) {
            dragFlags = flags;
            return this;
        }

        public GestureManager build() {
            final GestureAdapter<?, ?> adapter = (GestureAdapter<?, ?>) recyclerView.getAdapter();
            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                    boolean canDrag = holder instanceof GestureViewHolder && ((GestureViewHolder) holder).canDrag();
                    return makeMovementFlags(canDrag ? dragFlags : 0, 0);
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return !manualDragEnabled;
                }

                @Override
                public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                    adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                    return true;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                }

                @Override
                public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                    super.clearView(rv, holder);
                    adapter.onItemDropped(holder.getAdapterPosition());
                }
            });
            helper.attachToRecyclerView(recyclerView);
            adapter.touchHelper = helper;
            adapter.manualDragEnabled = manualDragEnabled;
            return new GestureManager();
        }
    }
}
