/*
 * Turns connectivity-change broadcasts into true or false on networkChangeSubject and drops
 * repeats of the same state. The repeat counters live in the companion object, so every receiver
 * instance shares them. getIntentFilter builds the filter used to register for the broadcast.
 */
package com.caltarex.browser.lite.presentation.main.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.caltarex.browser.lite.Application
import com.caltarex.common.utils.NetworkUtils

class NetworkReceiver : BroadcastReceiver() {

  companion object {

    // Count repeated broadcasts so that only the first one of each state is emitted
    var sendConnected = 0
    var sendNotConnected = 0

    @JvmField
    var NETWORK_BROADCAST_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"

    fun getIntentFilter(): IntentFilter {
      val intentFilter = IntentFilter()
      intentFilter.addAction(NETWORK_BROADCAST_ACTION)
      return intentFilter
    }
  }

  override fun onReceive(context: Context, intent: Intent) {
    // Connectivity is read from Application.context, not from the context the broadcast supplies.
    if (NetworkUtils.isConnected(Application.context)) {
      // Only the first of a run emits. For example, connected, connected, disconnected sends true,
      // then nothing, then false, because each branch resets the other counter to 0.
      if (sendConnected == 0) {
        networkChangeSubject.onNext(true)
      }

      sendConnected++
      sendNotConnected = 0
    } else {
      if (sendNotConnected == 0) {
        networkChangeSubject.onNext(false)
      }

      sendNotConnected++
      sendConnected = 0
    }
  }
}
