/*
 * Callback for a single click on a set-passcode button.
 */
package com.caltarex.passcodeview

interface SetPasscodeButtonClickListener {
    fun onSetPasscodeButtonClick()
}
