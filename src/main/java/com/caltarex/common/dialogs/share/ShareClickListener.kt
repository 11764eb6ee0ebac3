/*
 * Callbacks the share views use to report a choice back to the dialog.
 */
package com.caltarex.common.dialogs.share

interface ShareClickListener {

    fun onNotNowClicked()
    fun onShareDestinationClicked(shareDestination: ShareDestination)

}
