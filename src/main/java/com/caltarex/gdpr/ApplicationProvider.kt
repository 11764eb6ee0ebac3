package com.caltarex.gdpr

import android.app.Application

/**
 * Gives GDPR code an Application without tying it to a specific Android component.
 */
interface ApplicationProvider {
    val application: Application
}
