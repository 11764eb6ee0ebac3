/*
 * Both functions read BuildConfig.DEBUG, so exactly one of them is true in any build.
 */
package com.caltarex.browser.lite.utils.extensions

import com.caltarex.browser.lite.BuildConfig

fun isDebug() = BuildConfig.DEBUG

fun isRelease() = !BuildConfig.DEBUG
