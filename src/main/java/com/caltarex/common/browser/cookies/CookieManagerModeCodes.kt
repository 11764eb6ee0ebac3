/*
 * Supplies mode codes 0 for normal and 1 for private. Implementers get both through default
 * getters and may override them.
 */
package com.caltarex.common.browser.cookies

interface CookieManagerModeCodes {
    val normalModeCode: Int
        get() = normalMode
    val privateModeCode: Int
        get() = privateMode

    companion object {
        const val normalMode = 0
        const val privateMode = 1
    }
}
