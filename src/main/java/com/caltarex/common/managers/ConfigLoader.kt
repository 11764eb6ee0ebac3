/*
 * Keeps a base configuration current by restoring a saved JSON copy from private storage, fetching
 * a fresh one from a config service and applying it. loadConfigAsync tries the disk copy first; if
 * that works it starts a background renewal and finishes, otherwise it waits up to three seconds
 * for the server. Applying a config publishes it through updateBaseConfig, writes it back to disk
 * and passes its search settings to the DefaultSearchEngineConfigurator. The public isFirstRun
 * flag decides whether the default search engine is also set.
 */
package com.caltarex.common.managers

import com.caltarex.common.config.ConfigService
import com.caltarex.common.config.data.BaseConfig
import com.caltarex.common.config.data.SearchSettingsConfig
import com.caltarex.common.utils.BG
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.updateBaseConfig
import com.caltarex.loggers.log
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class ConfigLoader(
    private val countrySettingsProvider: CountrySettingsProvider,
    private val gson: Gson,
    private val contextProvider: LocalizedApplicationContextProvider,
    private val configService: ConfigService,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val baseFsUtils: BaseFsUtils,
    private val defaultSearchEngineConfigurator: DefaultSearchEngineConfigurator
) : CoroutineScope {

    private val configFileName = "base_config.json"
    /**
     * Read only when a config is applied or a server fetch fails, so it must be set before loading
     * starts to take effect.
     */
    var isFirstRun = false
    /**
     * Takes the search settings of a freshly constructed BaseConfig, used on a first run when no
     * server config arrived.
     */
    private fun applyDefaultSearchSettings() {
        setDefaultSearchEngineFromConfig(BaseConfig().searchSettings)
    }

    override val coroutineContext: CoroutineContext
        get() = BG

    private suspend fun saveConfigToDisk(config: BaseConfig) {
        val jsonToSave = gson.toJson(config)
        // A blank serialization is not written, so the previous file on disk stays as it is.
        if (!jsonToSave.isBlank()) {
            baseFsUtils.writeStringToPrivateFile(configFileName, jsonToSave)
        }
    }

    /**
     * Launched in GlobalScope on IO, so the caller's scope does not wait for or cancel it; a null
     * fetch leaves the current config untouched.
     */
    fun launchConfigRenewal() = GlobalScope.launch(IO) {
        log("Launch config renewal", tag = "ConfigLoader")
        val result = fetchConfigFromServer()

        log("launchConfigRenewal, result = $result", tag = "ConfigLoader")
        result?.let {
            applyConfig(it)
        }
    }

    /**
     * coroutineScope waits for the async child, so this suspends until the block ends and returns
     * an already completed Deferred.
     */
    suspend fun loadConfigAsync() = coroutineScope {
        async(IO) {
            val restoreResult = restoreConfigFromDisk()
            log("Load config... Could be restored from disk = $restoreResult", tag = "ConfigLoader")
            if (restoreResult) {
                //just load config without await to update our local version
                log("RETURN from method", "ConfigLoader")
                launchConfigRenewal()
                return@async
            }

            // The result is null both when three seconds pass and when the fetch returns nothing,
            // so the check below cannot tell the two apart.
            val result = withTimeoutOrNull(3000) {
                val serverResult = fetchConfigFromServer()
                if (serverResult != null) {
                    applyConfig(serverResult)
                } else {
                    launchConfigRenewal()
                    if (isFirstRun) {
                        applyDefaultSearchSettings()
                    }

                    return@withTimeoutOrNull null
                }

                return@withTimeoutOrNull serverResult
            }

            log("Timeout or error occurred", "ConfigLoader")
            //timeout occurred - just load the latest one
            if (result == null) {
                launchConfigRenewal()
            }
        }
    }

    private suspend fun applyConfig(config: BaseConfig) {
        withContext(IO) {
            log("APPLY CONFIG", "ConfigLoader")

            // The in-memory config is updated before the disk copy, so readers see the new values
            // even if the write fails.
            updateBaseConfig(config)
            saveConfigToDisk(config)
            defaultSearchEngineConfigurator.invalidateDefaultSearchEngine(config.searchSettings)

            log("isFirstRun=$isFirstRun", "ConfigLoader")
            if (isFirstRun) {
                setDefaultSearchEngineFromConfig(config.searchSettings)
            }
        }
    }

    private fun setDefaultSearchEngineFromConfig(config: SearchSettingsConfig) {
        log("Do set default search engine from config, value = ${config.defaultSearchEngine}", "ConfigLoader")
        defaultSearchEngineConfigurator.setDeafultSearchEngine(config)
    }

    private suspend fun fetchConfigFromServer(): BaseConfig? = withContext(IO) {
        try {
            // Without a connection no request is made and null is returned.
            if (!NetworkUtils.isConnected(contextProvider.context())) {
                return@withContext null
            }

            try {
                // The Retrofit call runs synchronously on the IO thread; body() is null for
                // unsuccessful responses, and a missing country code is sent as an empty string.
                return@withContext configService.get(
                    buildConfigInfoProvider.versionType.type,
                    countrySettingsProvider.getCode()?.toLowerCase() ?: ""
                )
                    .execute()
                    .body()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@withContext null
    }

    private suspend fun restoreConfigFromDisk(): Boolean {
        return try {
            val serializedConfig = baseFsUtils.readStringFromPrivateFile(configFileName)
            // A null read means no saved file and gives false; malformed JSON throws and is caught
            // below, also giving false.
            serializedConfig?.let {
                val baseConfig = gson.fromJson(it, BaseConfig::class.java)
                updateBaseConfig(baseConfig)
                return true
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Implemented elsewhere to set or refresh the default search engine from the search section of
     * a config.
     */
    interface DefaultSearchEngineConfigurator {
        fun setDeafultSearchEngine(searchSettingsConfig: SearchSettingsConfig)
        fun invalidateDefaultSearchEngine(searchSettingsConfig: SearchSettingsConfig)
    }
}
