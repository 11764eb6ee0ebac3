package com.caltarex.common.utils

import android.util.Patterns
import java.util.regex.Pattern

/**
 * The pattern that a typed web address must match.
 */
object WebUrlPattern {
    val WEB_URL: Pattern = Patterns.WEB_URL
}
