/*
 * Draws a square scan frame centred in the view, with marker lines just outside each corner.
 * onSizeChanged and onDraw both recompute the rectangle in updateFramingRect and report it to an
 * optional FramingRectListener. onDraw paints only once a size change has produced a rectangle.
 * The rectangle's side follows the screen shape reported by getScreenOrientation rather than the
 * view's own shape.
 */
package com.caltarex.qrcodereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Draws the view finder frame and its corner markers; used by {@link BarCodeView}.
 */
public class CustomViewFinderView extends View {

    // Canonical framing rectangle which is the reference point for the listener
    public Rect framingRect;

    /**
     * One Paint is shared by all strokes; its colour is switched between the corner markers and
     * the outline on every draw.
     */
    public Paint mBorderPaint = new Paint();
    /**
     * Length in pixels of each arm of a corner marker.
     */
    public int mBorderLineLength;

    public FramingRectListener framingRectListener;

    public CustomViewFinderView(Context context) {
        super(context);
        this.mBorderPaint.setStyle(Paint.Style.STROKE);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Stroke width is 2dp, for example 6 pixels at density 3.
        this.mBorderPaint.setStrokeWidth(2 * density);
    }

    // Returns 3 for a square display, 1 for portrait and 2 for landscape
    public static int getScreenOrientation(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        // Compares the default display's size, not this view's, so a view inside a split or
        // resized window still gets the display's shape.
        return display.getWidth() == display.getHeight() ? 3 : display.getWidth() < display.getHeight() ? 1 : 2;
    }

    public void drawViewFinderBorder(Canvas canvas) {
        Rect framingRect = this.framingRect;

        mBorderPaint.setColor(Color.parseColor("#41d2b2"));
        // Markers sit 5dp outside the rectangle so they frame the grey outline instead of covering
        // it.
        final float extra = 5 * getContext().getResources().getDisplayMetrics().density;

        // Top-left corner

        canvas.drawLine(
                framingRect.left - extra,
                framingRect.top - extra,
                framingRect.left - extra,
                framingRect.top - extra + this.mBorderLineLength,
                mBorderPaint);

        // Each corner is two lines from the same offset point, one vertical and one horizontal,
        // pointing into the frame.
        canvas.drawLine(
                framingRect.left - extra,
                framingRect.top - extra,
                framingRect.left - extra + this.mBorderLineLength,
                framingRect.top - extra,
                mBorderPaint);

        // Bottom-left corner

        canvas.drawLine(
                framingRect.left - extra,
                framingRect.bottom + extra,
                framingRect.left - extra,
                framingRect.bottom + extra - this.mBorderLineLength,
                mBorderPaint);

        canvas.drawLine(
                framingRect.left - extra,
                framingRect.bottom + extra,
                framingRect.left - extra + this.mBorderLineLength,
                framingRect.bottom + extra,
                mBorderPaint);

        // Top-right corner

        canvas.drawLine(
                framingRect.right + extra,
                framingRect.top - extra,
                framingRect.right + extra,
                framingRect.top - extra + this.mBorderLineLength,
                mBorderPaint);

        canvas.drawLine(
                framingRect.right + extra,
                framingRect.top - extra,
                framingRect.right + extra - this.mBorderLineLength,
                framingRect.top - extra,
                mBorderPaint);

        // Bottom-right corner

        canvas.drawLine(
                framingRect.right + extra,
                framingRect.bottom + extra,
                framingRect.right + extra,
                framingRect.bottom + extra - this.mBorderLineLength,
                mBorderPaint);

        canvas.drawLine(
                framingRect.right + extra,
                framingRect.bottom + extra,
                framingRect.right + extra - this.mBorderLineLength,
                framingRect.bottom + extra,
                mBorderPaint);


        // The outline is drawn after the markers and on the rectangle itself, in grey.
        mBorderPaint.setColor(Color.rgb(199,198,198));

        canvas.drawRect(framingRect, mBorderPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips drawing until onSizeChanged has first set framingRect; the rectangle is then
        // recomputed on each draw, which also notifies the listener each time.
        if (this.framingRect != null) {
            updateFramingRect();
            drawViewFinderBorder(canvas);
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFramingRect();
    }

    public synchronized void updateFramingRect() {
        Point viewResolution = new Point(getWidth(), getHeight());
        int width;
        int height;
        int orientation = getScreenOrientation(getContext());
        float scaleFactor = 0.6f;
        // The side is 60% of the view width on a portrait display, otherwise 60% of its height.
        // For example, a 1000x1600 view on a portrait display gives 600 and the rect
        // (200,500,800,1100).
        int scaledSize = (int) (scaleFactor * (orientation != 1 ? getHeight() : getWidth()));
        // The side is reduced to 50 px under the view edge only when it exceeds that edge. For
        // example, a 300x1000 view on a landscape display gives 600, so the width becomes 250 and
        // the left offset is 25, while the height stays 600.
        if (scaledSize > getWidth()) width = getWidth() - 50;
            else width = scaledSize;
        if (scaledSize > getHeight()) height = getHeight() - 50;
            else height = scaledSize;

        int leftOffset = (viewResolution.x - width) / 2;

        int topOffset = (viewResolution.y - height) / 2;

        // The rectangle can be non-square when only one side was clamped.
        this.framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
                topOffset + height);

        if (this.framingRectListener != null)
        {
            this.framingRectListener.onFramingRectChanged(framingRect);
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setFramingRectListener(FramingRectListener framingRectListener)
    {
        this.framingRectListener = framingRectListener;
    }
}
