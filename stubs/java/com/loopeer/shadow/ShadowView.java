// Stand-in for com.loopeer.shadow.ShadowView (loopeer shadow, not served): a FrameLayout that draws a
// rounded background with a blurred shadow inside its margins; only the members the app calls, plus the
// app's setThemeChangeSubject, which darkens the shadow while the subject reports a dark theme.
package com.loopeer.shadow;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

public class ShadowView extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private int shadowColor = Color.argb(0x40, 0, 0, 0);
    private float shadowDx, shadowDy, shadowRadius;
    private int marginLeft, marginTop, marginRight, marginBottom;
    private float cornerRadiusBL, cornerRadiusBR;
    private Disposable themeDisposable;
    private boolean darkTheme;

    /**
     * This stub has only a constructor from code, while the library's view can also be built from
     * XML with its shadow attributes.
     */
    public ShadowView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    public void setShadowColor(int color) { shadowColor = color; invalidate(); }
    public void setShadowDx(float dx) { shadowDx = dx; invalidate(); }
    public void setShadowDy(float dy) { shadowDy = dy; invalidate(); }
    public void setShadowRadius(float radius) { shadowRadius = radius; invalidate(); }
    public void setShadowMarginLeft(int margin) { marginLeft = margin; invalidate(); }
    public void setShadowMarginTop(int margin) { marginTop = margin; invalidate(); }
    public void setShadowMarginRight(int margin) { marginRight = margin; invalidate(); }
    public void setShadowMarginBottom(int margin) { marginBottom = margin; invalidate(); }
    public void setCornerRadiusBL(float radius) { cornerRadiusBL = radius; invalidate(); }
    public void setCornerRadiusBR(float radius) { cornerRadiusBR = radius; invalidate(); }
    public void setBackgroundClr(int color) { backgroundPaint.setColor(color); invalidate(); }

    public void setThemeChangeSubject(Subject<Boolean> themeChangeSubject) {
        if (themeDisposable != null) themeDisposable.dispose();
        themeDisposable = themeChangeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(isDark -> {
            darkTheme = isDark;
            invalidate();
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (themeDisposable != null) themeDisposable.dispose();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(marginLeft, marginTop, getWidth() - marginRight, getHeight() - marginBottom);
        // The two top corners stay square here, since there are no top radius setters; the library
        // can round all four corners.
        float[] radii = {0, 0, 0, 0, cornerRadiusBR, cornerRadiusBR, cornerRadiusBL, cornerRadiusBL};
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        shadowPaint.setColor(darkTheme ? Color.argb(0x80, 0, 0, 0) : shadowColor);
        if (shadowRadius > 0) shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        canvas.save();
        canvas.translate(shadowDx, shadowDy);
        canvas.drawPath(path, shadowPaint);
        canvas.restore();
        canvas.drawPath(path, backgroundPaint);
        super.onDraw(canvas);
    }
}
