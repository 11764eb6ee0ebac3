/*
 * Loads the VPN server list, preferring an in-memory cache, then a freshly downloaded JSON config,
 * then the copy saved in a private file, and finally a fallback config (by default the one bundled
 * in assets). Each successful download is written to the private file so that later failures can
 * use it. A config that fails to parse is replaced on disk by the fallback. The cache lives in the
 * companion object, so every instance shares it; it is filled only when parsing yields servers and
 * is reset only by clearCachedVpnServers.
 */
package com.caltarex.vpncore.repository

import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.common.utils.IO
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.extensions.readFromAssets
import com.caltarex.vpncore.data.VpnServer
import com.caltarex.vpncore.data.VpnServersResponse
import com.google.gson.Gson
import kotlinx.coroutines.withContext
import java.util.Collections

class VpnServersRetriever(
    private val vpnServersListProvider: VpnServersListProvider,
    private val baseFsUtils: BaseFsUtils,
    applicationContextProvider: ApplicationContextProvider
) {

    private val gson = Gson()
    /**
     * Read once at construction; the !! makes construction throw if the asset read returns null.
     */
    val bundledConfig = applicationContextProvider.context().readFromAssets(bundledVpnConfigPath)!!

    suspend fun fetchServersJson(): String? {
        return withContext(IO) {
            try {
                // This is a blocking call, hence the IO context; the body is read into a string
                // once and then closed.
                val response = vpnServersListProvider.getVpnServers().execute()
                val countriesJson = response.body()?.string()
                response.body()?.close()
                countriesJson
            } catch (error: Exception) {
                error.printStackTrace()
                null
            }
        }
    }

    suspend fun applyBundledConfig(): List<VpnServer> {
        return withContext(IO) {
            // The written file is used only when the cache is empty and the download fails.
            baseFsUtils.writeStringToPrivateFile(vpnConfigFileName, bundledConfig)
            getVpnServers()
        }
    }

    suspend fun getReserveServerAddress(currentVpnServerId: String, currentVpnServerAddress: String): String? {
        val vpnServers = getVpnServers()
        // If the matched server's reserve address equals the current address (for example both are
        // "b"), it returns null, since there is nothing new to switch to.
        val server = vpnServers.find { it.server == currentVpnServerId }
        if (server != null && server.reserveAddress != currentVpnServerAddress) {
            return server.reserveAddress
        }

        return null
    }

    suspend fun getVpnCountriesJson(): String? = withContext(IO) {
        try {
            val response = fetchServersJson()

            // An empty or failed download falls back to the last persisted config.
            if (response.isNullOrEmpty()) {
                baseFsUtils.readStringFromPrivateFile(vpnConfigFileName)
            } else {
                baseFsUtils.writeStringToPrivateFile(vpnConfigFileName, response)
                response
            }
        } catch (error: Exception) {
            error.printStackTrace()
            null
        }
    }

    suspend fun getVpnServers(
        fallbackConfig: String = bundledConfig
    ): List<VpnServer> = withContext(IO) {
        // Any non-empty cache short-circuits everything, including the fallbackConfig argument,
        // until clearCachedVpnServers replaces the list.
        val cached = cachedVpnServers
        // It locks the captured reference, because clearCachedVpnServers swaps the list. toList
        // hands callers a copy.
        synchronized(cached) {
            if (cached.isNotEmpty()) {
                return@withContext cached.toList()
            }
        }
        try {
            val countriesJson = getVpnCountriesJson()
            // No usable config available: persist and use the given fallback config
            val json = if (countriesJson.isNullOrEmpty()) {
                baseFsUtils.writeStringToPrivateFile(vpnConfigFileName, fallbackConfig)
                fallbackConfig
            } else {
                countriesJson
            }
            val vpnServers = try {
                gson.fromJson(json, VpnServersResponse::class.java).servers ?: emptyList()
            } catch (error: Exception) {
                error.printStackTrace()
                // Overwriting the unparsable config keeps it from being read again offline. If the
                // fallback also fails to parse, the outer catch returns an empty list.
                baseFsUtils.writeStringToPrivateFile(vpnConfigFileName, fallbackConfig)
                gson.fromJson(fallbackConfig, VpnServersResponse::class.java).servers ?: emptyList()
            }
            // An empty result is not cached, so the next call tries again.
            if (vpnServers.isNotEmpty()) {
                val target = cachedVpnServers
                synchronized(target) {
                    target.clear()
                    target.addAll(vpnServers)
                }
            }
            return@withContext vpnServers
        } catch (error: Exception) {
            error.printStackTrace()
            return@withContext emptyList()
        }
    }

    companion object {
        var cachedVpnServers = Collections.synchronizedList(mutableListOf<VpnServer>())

        fun clearCachedVpnServers() {
            // This swaps in a new list instead of clearing the old one, so calls that already
            // captured the old list keep using it.
            cachedVpnServers = Collections.synchronizedList(mutableListOf<VpnServer>())
        }

        const val bundledVpnConfigPath = "vpnconfig/config.json"
        const val vpnConfigFileName = "vpnconfig.json"
    }
}
