/*
 * Builds user-agent strings for Android, iOS and desktop, each ending with a VertexSurf token
 * holding the version name. The Android string also reads the OS release and the name from the
 * shared, mutable deviceType.
 */
package com.caltarex.common

import android.os.Build

var deviceType: DeviceType = DeviceType()

fun android(browserVersion: String, versionName: String): String {
    return "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${deviceType.deviceName} Build/NMF26F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/$browserVersion Mobile Safari/537.36 VertexSurf/$versionName"
}

fun ios(versionName: String): String {
    // The version name fills all three placeholders, so it also stands as the WebKit build suffix.
    return String.format("Mozilla/5.0 (iPhone; CPU iPhone OS 8_0_2 like Mac OS X) AppleWebKit/600.%s (KHTML, like Gecko) Version/8.0 Mobile/12A366 Safari/600.%s VertexSurf/%s",
            versionName, versionName, versionName)
}

fun desktop(browserVersion: String, versionName: String): String {
    return "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/$browserVersion Safari/537.36 OPR/38.0.2220.41 VertexSurf/$versionName"
}
