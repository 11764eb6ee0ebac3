/*
 * Binds one destination to its view so that a click reports exactly that destination to the
 * listener.
 */
package com.caltarex.common.dialogs.share

import android.view.View

class ShareDestinationClickListener(private val listener: ShareClickListener, private val destination: ShareDestination) : View.OnClickListener {


    override fun onClick(v: View?) {
        listener.onShareDestinationClicked(destination)
    }


}
