/*
 * Actions the privacy screen asks its host to perform.
 */
package com.caltarex.privacysetttings

interface PrivacyScreenViewCallbacks {
    fun showPrivacyPolicy()

    fun checkPasscode()

    fun removePasscode()

    fun changePasscode()

    fun newPasscode()
}
