/*
 * Wraps ConnectivityManager queries so they fall back to defaults instead of throwing, and
 * classifies HTTP redirect codes. getNetworkType starts from the legacy active-network type name.
 * On API 23 and later, it overrides that name using the network's transport capabilities.
 */
package com.caltarex.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.net.HttpURLConnection

object NetworkUtils {

    /**
     * Returns null when the service is absent, is not a ConnectivityManager, or the lookup throws.
     */
    fun getConnectivityManager(context: Context) : ConnectivityManager? {
        return try {
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        } catch (e: Exception) {
            null
        }
    }

    const val networkTypeUnknown = "UNKNOWN"
    fun getNetworkType(context: Context) : String {
        val connectivityManager = getConnectivityManager(context) ?: return networkTypeUnknown
        val type = try {
            connectivityManager.activeNetworkInfo?.typeName ?: networkTypeUnknown
        } catch (e : Exception) {
            networkTypeUnknown
        }
        // On API 23 and later, having no active network returns UNKNOWN even when the legacy name
        // was known.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return networkTypeUnknown
            val nw = manager.activeNetwork ?: return networkTypeUnknown
            // getNetworkCapabilities may return null if the network disconnects between calls, and
            // that null yields the unknown type.
            val actNw = connectivityManager.getNetworkCapabilities(nw) ?: return networkTypeUnknown
            // Wi-Fi wins over cellular when both transports are present, and any other transport
            // keeps the legacy name.
            return when {
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                else -> type
            }
        }
        return type
    }

    fun isConnected(context: Context) : Boolean {
        return try {
            getConnectivityManager(context)?.activeNetworkInfo?.isConnected ?: false
        } catch (e: Exception) {
            true
        }
    }

    fun isRedirectCode(responseCode : Int) : Boolean {
        // Accepts only 302, 301 and 303, so 307 and 308 return false.
        return responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
            responseCode == HttpURLConnection.HTTP_SEE_OTHER
    }
}
