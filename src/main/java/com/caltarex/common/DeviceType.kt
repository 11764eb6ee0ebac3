/*
 * Builds a readable device name from the build's manufacturer and model, adding the uppercased
 * manufacturer only when the model does not already start with it.
 */
package com.caltarex.common

import android.os.Build
import com.ioc.Dependency
import java.util.Locale

@Dependency
class DeviceType {

    val deviceName: String
        get() {
            val manufacturer = try {
                Build.MANUFACTURER.toUpperCase(Locale.ROOT)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            return try {
                val model = Build.MODEL
                // For example, manufacturer "samsung" with model "SM-G960F" gives "SAMSUNG
                // SM-G960F", while model "Samsung X" stays as it is.
                if (!model.startsWith(manufacturer, ignoreCase = true)) {
                    return "$manufacturer $model"
                }
                model
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: Build.MODEL
        }

}
