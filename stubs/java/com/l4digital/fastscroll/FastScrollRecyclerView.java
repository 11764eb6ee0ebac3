// Stand-in for com.l4digital.fastscroll.FastScrollRecyclerView (FastScroll library, not served): the
// country list of the news settings. A RecyclerView that keeps the colours given for the fast-scroll
// handle and bubble; the handle itself is not drawn.
package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FastScrollRecyclerView extends RecyclerView {
    private int bubbleColor;
    private int bubbleTextColor;
    private int handleColor;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
    }

    public void setBubbleTextColor(int color) {
        bubbleTextColor = color;
    }

    public void setHandleColor(int color) {
        handleColor = color;
    }
}
