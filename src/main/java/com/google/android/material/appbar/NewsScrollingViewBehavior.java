/*
 * Passes the touch events that the coordinator offers this behavior on to three optional
 * listeners, one for each gesture phase. Layout and the interception decision stay with the
 * app-bar scrolling base class. A down is reported only when it lands inside the child's bounds.
 * Later moves, ups and cancels are reported wherever they fall, so a gesture that began outside
 * the pager can still produce move and up callbacks. Each listener lives in a plain field that its
 * setter assigns, and passing null stops that phase from being reported.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Scrolling behavior of the speed dial's news pager (its layout_behavior in news_view_pager): lays the
 * pager out under the app bar like AppBarLayout.ScrollingViewBehavior and reports the touches that go
 * through the pager (down, move, up) to the speed dial.
 */
public class NewsScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public interface ActionUpListener {
        void onActionUp();
    }

    public interface ActionDownListener {
        void onActionDown();
    }

    public interface ActionMoveListener {
        void onActionMove();
    }

    @Nullable
    private ActionUpListener actionUpListener;
    @Nullable
    private ActionDownListener actionDownListener;
    @Nullable
    private ActionMoveListener actionMoveListener;

    public NewsScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionUpListener(@Nullable ActionUpListener listener) {
        actionUpListener = listener;
    }

    public void setActionDownListener(@Nullable ActionDownListener listener) {
        actionDownListener = listener;
    }

    public void setActionMoveListener(@Nullable ActionMoveListener listener) {
        actionMoveListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
        // Every event other than a down passes this check, so only a down outside the pager is
        // dropped. The coordinates are truncated to whole pixels before the hit test.
        if (parent.isPointInChildBounds(child, (int) ev.getX(), (int) ev.getY()) || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (actionDownListener != null) actionDownListener.onActionDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (actionMoveListener != null) actionMoveListener.onActionMove();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel is reported as an up, so listeners see an end to every gesture, whether
                // it finished normally or was taken away.
                case MotionEvent.ACTION_CANCEL:
                    if (actionUpListener != null) actionUpListener.onActionUp();
                    break;
            }
        }
        // The base class always decides the return value, so the listeners never affect whether
        // the touch is intercepted.
        return super.onInterceptTouchEvent(parent, child, ev);
    }
}
