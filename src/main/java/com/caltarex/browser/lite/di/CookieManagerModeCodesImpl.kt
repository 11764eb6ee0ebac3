package com.caltarex.browser.lite.di

import com.caltarex.common.browser.cookies.CookieManagerModeCodes

/**
 * The engine's cookie modes are the default codes: 0 normal, 1 private.
 */
class CookieManagerModeCodesImpl : CookieManagerModeCodes
