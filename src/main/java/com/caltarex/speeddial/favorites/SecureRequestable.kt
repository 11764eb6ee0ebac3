package com.caltarex.speeddial.favorites

/**
 * Lets the list adapter ask whether the current request is secure.
 */
interface SecureRequestable {
    //whether current request is secure
    fun isSecure(): Boolean
}
