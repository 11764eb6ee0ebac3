/*
 * Pushes user properties to Amplitude: a subclass supplies them through generateProperties, and
 * updateUserPreferences turns them into JSON and uploads them on a background coroutine. The
 * coroutines run in this object's own scope, built from its job and the IO dispatcher. The class
 * also caches the device's supported ABI list as JSON text and capitalizes words for property
 * values.
 */
package com.caltarex.loggers

import com.caltarex.loggers.models.AmplitudeUserProperties
import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.StringUtils
import kotlin.coroutines.CoroutineContext

abstract class AmplitudeUserPropertiesUpdater(val gson: Gson) : CoroutineScope {
    companion object {
        const val DEVICE_TYPE_PHONE = "phone"
        const val DEVICE_TYPE_TABLET = "tablet"
    }

    private var cachedAbis: String? = null
    /**
     * Cancelling this job cancels every update still running in this scope.
     */
    val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    fun getSupportedAbis(): String {
        // The list is built once and then served from the cache.
        if (cachedAbis != null) {
            return cachedAbis!!
        }
        val abis = JsonArray()
        // Below API 21, only the single primary ABI is listed; otherwise the whole list is, for
        // example ["arm64-v8a","armeabi-v7a"].
        if (android.os.Build.VERSION.SDK_INT < 21) {
            @Suppress("DEPRECATION") abis.add(android.os.Build.CPU_ABI)
        } else {
            android.os.Build.SUPPORTED_ABIS.forEach {
                abis.add(it)
            }
        }
        cachedAbis = abis.toString()
        return cachedAbis ?: ""
    }

    fun updateUserPreferences() {
        // Returns at once, and the work runs on the IO dispatcher.
        launch {
            val properties = generateProperties()
            val jsonString = gson.toJson(properties)
            // Gson output is reparsed into an org.json object because Amplitude's
            // setUserProperties takes JSONObject.
            val jsonObject = JSONObject(jsonString)
            Amplitude.getInstance().setUserProperties(jsonObject)
            // Asks Amplitude to send its queued data now rather than waiting.
            Amplitude.getInstance().uploadEvents()
        }
    }

    abstract suspend fun generateProperties(): AmplitudeUserProperties

    fun capitalizeEveryWord(text: String?): String? {
        if (text == null) {
            return null
        }
        // Empty pieces are dropped, so runs of spaces and leading or trailing spaces collapse; "
        // a   b " becomes two words joined by one space.
        val fullWords = text.split(" ").filter { it.isNotEmpty() }
        val capitalized = fullWords.map { StringUtils.capitalize(it) }
        return capitalized.joinToString(" ")
    }
}
