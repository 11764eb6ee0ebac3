/*
 * Rebuilds a string from three pieces with two chained Base64 decodes. BaseConfig.p and
 * BaseConfig.v call it with two string resources and a part that differs per call.
 */
package com.caltarex.common.config

import android.util.Base64

object VUtils {

    // Strips separator characters from the two parts and decodes the value twice from Base64
    fun fondue(string1: String, string2: String, string3: String): String {
        // The first decode puts string3 in front of the cleaned string1 and string2. Its UTF-8
        // text then becomes the prefix for the second decode, which appends the same cleaned parts
        // again.
        val key = Base64.decode(
            string3 + string1.replace("+", "").replace("/", "").replace("*", "").replace("-", "") +
                string2.replace("+", "").replace("/", "").replace("*", "").replace("-", ""),
            Base64.DEFAULT
        )

        // Android's Base64.decode throws IllegalArgumentException on input it cannot decode, so
        // bad parts raise an exception here instead of returning text.
        val result = Base64.decode(
            String(key, Charsets.UTF_8) +
                string1.replace("+", "").replace("/", "").replace("*", "").replace("-", "") +
                string2.replace("+", "").replace("/", "").replace("*", "").replace("-", ""),
            Base64.DEFAULT
        )

        return String(result, Charsets.UTF_8)
    }

}
