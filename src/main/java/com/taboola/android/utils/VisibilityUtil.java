/*
 * Converts between device pixels and 160-dpi-based CSS pixels and reports screen and view bounds
 * as JSON, plus how much of a view is visible. getScreenJsonRect and getViewJsonRect both build a
 * Rect in CSS pixels from system display metrics or on-screen location, then hand it to
 * createRectJSON for serialization. getVisiblePercent works in raw pixels and returns -1 for a
 * view that is hidden or off screen.
 */
package com.taboola.android.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibilityUtil {

    public static final String TAG = "VisibilityUtil";

    public static int convertToCssPixel(int pixel) {
        // Resources.getSystem() gives the system display metrics, independent of any app
        // configuration; integer math truncates, so at densityDpi 480 both 1080 px and 1081 px
        // become 360.
        int deviceDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        return 160 * pixel / deviceDensity;
    }

    public static int convertCssPixelToPixel(int cssPixel) {
        int deviceDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Inverse of convertToCssPixel: 360 CSS px at 480 dpi gives 360*480/160 = 1080 px, though
        // values truncated on the way in are not recovered.
        return cssPixel * deviceDensity / 160;
    }

    public static JSONObject createRectJSON(Rect rect) {
        try {
            JSONObject rectJson = new JSONObject();
            rectJson.put("bottom", rect.bottom);
            rectJson.put("height", rect.height());
            rectJson.put("left", rect.left);
            rectJson.put("right", rect.right);
            rectJson.put("top", rect.top);
            rectJson.put("width", rect.width());
            rectJson.put("x", rect.left);
            rectJson.put("y", rect.top);
            return rectJson;
        } catch (JSONException e) {
            Logger.e(TAG, "createRectJSON :: " + e.toString());
            return new JSONObject();
        }
    }

    public static JSONObject getScreenJsonRect() {
        int deviceHeight = convertToCssPixel(Resources.getSystem().getDisplayMetrics().heightPixels);

        int deviceWidth = convertToCssPixel(Resources.getSystem().getDisplayMetrics().widthPixels);

        Rect screenRect = new Rect();
        // top and left stay 0, so the rect spans from the origin to the display size in CSS
        // pixels.
        screenRect.bottom = deviceHeight;
        screenRect.right = deviceWidth;
        return createRectJSON(screenRect);
    }

    public static JSONObject getViewJsonRect(View view) {
        Rect rect = new Rect();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Each edge is summed in device pixels before conversion, so truncation is applied once
        // per edge rather than to the width or height separately.
        rect.right = convertToCssPixel(location[0] + view.getWidth());
        rect.left = convertToCssPixel(location[0]);
        rect.top = convertToCssPixel(location[1]);
        rect.bottom = convertToCssPixel((location[1] + view.getHeight()));
        return createRectJSON(rect);
    }

    /**
     * Returns visible portion of the supplied view as a percentage of its total size.
     * Returns -1 in case the view is not visible
     */
    @SuppressWarnings("WeakerAccess")
    public static int getVisiblePercent(View v) {
        int percentage = -1;

        if (v.isShown()) {
            Rect r = new Rect();
            // Fills r with the clipped on-screen part and returns false when no part of the view
            // is visible, leaving percentage at -1.
            if (v.getGlobalVisibleRect(r)) {

                double relativeArea = r.width() * r.height();
                double currentArea = v.getWidth() * v.getHeight();
                // Example: 200x100 visible of a 200x400 view gives 100*20000/80000 = 25; the int
                // cast drops any fraction.
                percentage = (int) (100 * relativeArea / currentArea);
                Logger.d(TAG, "getVisiblePercent :: " + percentage);
            }
        }

        return percentage;
    }
}
