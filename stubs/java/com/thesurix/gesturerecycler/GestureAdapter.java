// Stand-in for com.thesurix.gesturerecycler.GestureAdapter (gesture-recycler library, not served): an
// adapter over a list that rows can be dragged in; a drag moves the item in the list and, when it ends,
// tells the data-change listener the item's old and new positions. Touching a row's draggable view
// starts the drag when manual drag is on (GestureManager).
package com.thesurix.gesturerecycler;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GestureAdapter<T, VH extends GestureViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnDataChangeListener<T> {
        void onItemRemoved(T item, int position);

        void onItemReorder(T item, int fromPos, int toPos);
    }

    private List<T> data = new ArrayList<>();
    @Nullable
    private OnDataChangeListener<T> dataChangeListener;
    @Nullable
    ItemTouchHelper touchHelper;
    boolean manualDragEnabled;
    private int dragStart = -1;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setDataChangeListener(@Nullable OnDataChangeListener<T> listener) {
        dataChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        View handle = holder.getDraggableView();
        if (handle != null) {
            handle.setOnTouchListener((v, event) -> {
                if (manualDragEnabled && touchHelper != null && holder.canDrag()
                        && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            });
        }
    }

    void onItemMove(int from, int to) {
        if (dragStart < 0) dragStart = from;
        Collections.swap(data, from, to);
        notifyItemMoved(from, to);
    }

    void onItemDropped(int position) {
        if (dragStart >= 0 && dragStart != position && dataChangeListener != null && position >= 0 && position < data.size()) {
            dataChangeListener.onItemReorder(data.get(position), dragStart, position);
        }
        dragStart = -1;
    }
}
