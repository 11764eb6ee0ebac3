/*
 * Called when the passcode label in the private empty view is tapped.
 */
package com.caltarex.basetabsmanager.emptyview

interface PrivateEmptyViewPassCodeClickListener {
    fun onPassCodeClicked()
}
