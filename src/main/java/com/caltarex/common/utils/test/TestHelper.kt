/*
 * Reads the Amplitude device id and opens a system chooser titled "Share" so the user can send
 * that id through the intent returned by IntentUtils.sendIntent.
 */
package com.caltarex.common.utils.test

import android.content.Context
import android.content.Intent
import com.caltarex.common.utils.IntentUtils
import com.amplitude.api.Amplitude

const val shareAmplitudeIdUrl = "share.amplitude.id"

class TestHelper {
    fun shareAmplitudeId(context: Context) {
        val deviceId = Amplitude.getInstance().deviceId
        context.startActivity(Intent.createChooser(IntentUtils.sendIntent(deviceId), "Share"))
    }
}
