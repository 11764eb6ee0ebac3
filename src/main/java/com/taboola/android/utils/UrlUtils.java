package com.taboola.android.utils;

public class UrlUtils {
    public static final String TAG = "UrlUtils";

    public UrlUtils() {
    }

    /**
     * This method gets an original image string URL and height/width params,
     * and returns a new URL with given width and height parameters.
     *
     * @param imageUrl
     * @param h        - Desired image height
     * @param w        - Desired image width
     * @return - The fullUrl, or the original if an error occurred.
     */
    public static String replaceImageSizeInUrl(String imageUrl, int h, int w) {
        // A URL without "/" is returned unchanged.
        int lastSeparatorIndex = imageUrl.lastIndexOf("/");
        if (lastSeparatorIndex != -1) {
            String baseUrl = imageUrl.substring(0, lastSeparatorIndex);
            String imageName = imageUrl.substring(lastSeparatorIndex + 1);
            // These flags are true when the parameter was appended here. Only parameters that were
            // already present get their digits replaced below.
            boolean hExists = false;
            boolean wExists = false;
            // The parameters go at the end of the part before the last "/". For example, h=50,
            // w=60 turns "a/b/img.jpg" into "a/b%2Ch_50%2Cw_60/img.jpg", and
            // "a/b%2Ch_9%2Cw_9/img.jpg" also ends with h_50 and w_60.
            String hingsDelim = "%2Ch_";
            if (!baseUrl.contains(hingsDelim)) {
                baseUrl = baseUrl + hingsDelim + h;
                hExists = true;
            }
            String wingsDelim = "%2Cw_";
            if (!baseUrl.contains(wingsDelim)) {
                baseUrl = baseUrl + wingsDelim + w;
                wExists = true;
            }
            if (!wExists) {
                // Only the first match, together with its following digits, is replaced.
                baseUrl = baseUrl.replaceFirst(wingsDelim + "\\d*", wingsDelim + w);
            }
            if (!hExists) {
                baseUrl = baseUrl.replaceFirst(hingsDelim + "\\d*", hingsDelim + h);
            }
            try {
                return String.format("%s/%s", baseUrl, imageName);
            } catch (Exception e) {
                Logger.e(TAG, "replaceImageSizeInUrl() : Unable to format final Url. Returning original image url: " + imageUrl);
            }
        }
        return imageUrl;
    }

}
