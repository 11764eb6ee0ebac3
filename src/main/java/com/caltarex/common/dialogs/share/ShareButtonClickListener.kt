/*
 * Reports every click to the listener as MORE, whichever view was clicked.
 */
package com.caltarex.common.dialogs.share

import android.view.View

class ShareButtonClickListener(private val listener: ShareClickListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener.onShareDestinationClicked(ShareDestination.MORE)
    }
}
