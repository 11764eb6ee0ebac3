/*
 * Receives the result of an auth prompt: either credentials to go on with, or a cancel.
 */
package com.caltarex.common.browser.auth

interface HttpAuthCallback {

    fun proceed(username: String, password: String)

    fun cancel()
}
