/*
 * Small static string helpers: a color-to-hex formatter, an accent-folding ASCII filter and an
 * empty-to-"" guard.
 */
package com.taboola.android.utils;

import android.text.TextUtils;

import java.text.Normalizer;

public class StringUtil {

    public static String colorToHexString(int color) {
        String hexStr = "#" + Integer.toHexString(color | 0xFF000000);
        return hexStr.substring(hexStr.length() - 7);
    }

    public static String removeNonAscii(String text) {
        // NFD splits an accented letter into base letter plus combining mark, so stripping code
        // points above 0x7F turns "é" into "e"; other non-ASCII characters vanish.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\x00-\\x7F]","");
    }

    public static String getSafeString(String str) {
        if(TextUtils.isEmpty(str)){
            str = "";
        }
        return str;
    }
}
