/*
 * Sends named events to the shared Amplitude client, and every overload first asks the
 * configurator whether diagnostics may be sent, returning silently when not. Event properties are
 * packed into a JSONObject, and any exception from building or sending is printed and swallowed,
 * so callers never see a failure.
 */
package com.caltarex.loggers

import com.amplitude.api.Amplitude
import org.json.JSONObject

class AmplitudeLogger(amplitudeLoggerConfigurator: AmplitudeLoggerConfigurator) {
    private val configurator = amplitudeLoggerConfigurator

    fun log(name: String) {
        if (!configurator.shouldSendDiagnostics()) {
            return
        }
        try {
            Amplitude.getInstance().logEvent(name)
        } catch (e: Exception) {
             e.printStackTrace()
        }
    }

    fun log(name: String, key: String, value: String?) {
        if (!configurator.shouldSendDiagnostics()) {
            return
        }
        try {
            val jsonObject = JSONObject()
            // With org.json, putting a null value removes the key, so a null value sends the event
            // without that property.
            jsonObject.put(key, value)
            Amplitude.getInstance().logEvent(name, jsonObject)
        } catch (e: Exception) {
             e.printStackTrace()
        }
    }

    fun log(name: String, keys: Array<String>?, values: Array<String>?) {
        // Missing or mismatched arrays drop the event before the configurator is even asked; for
        // example, two keys with one value log nothing.
        if (keys == null || values == null || keys.size != values.size) {
            return
        }
        if (!configurator.shouldSendDiagnostics()) {
            return
        }
        try {
            val jsonObject = JSONObject()
            for (i in keys.indices) {
                // Keys pair with values by index, and a repeated key keeps only its last value.
                jsonObject.put(keys[i], values[i])
            }
            Amplitude.getInstance().logEvent(name, jsonObject)
        } catch (e: Exception) {
             e.printStackTrace()
        }
    }
}
