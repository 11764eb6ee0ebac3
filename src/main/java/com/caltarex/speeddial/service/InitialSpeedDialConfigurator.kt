/*
 * Fills the favorites repository with a first set of speed-dial entries, chosen from the device's
 * country code and the network state. setup picks the source. With a network it asks the remote
 * service for that country's list. Without one it reads the country's bundled JSON asset. A
 * missing or unlisted code, an empty remote answer or a failed remote call all fall back to the
 * bundled us.json asset. Asset paths go through parseInputStream, and every path ends in
 * saveFavorites, which hands the whole list to the repository.
 */
package com.caltarex.speeddial.service

import android.content.res.AssetManager
import com.caltarex.common.CountrySettings
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.loggers.log
import com.caltarex.speeddial.favorites.FavoriteEntity
import com.caltarex.speeddial.favorites.FavoriteRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import kotlin.text.Charsets

class InitialSpeedDialConfigurator(
    private val assetManager: AssetManager,
    private val speedDialService: SpeedDialService,
    private val favoritesRepository: FavoriteRepository,
    private val gson: Gson,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val countrySettings: CountrySettings
) {
    fun setup(countries: Array<String>, isNetworkAvailable: Boolean, isDebug: Boolean) {
        // The code is lowercased before it is compared with countries and built into an asset
        // name, so "DE" is looked up as "de" and read from speedDial/de.json.
        val countryCode = countrySettings.code?.toLowerCase()
        if (countryCode == null) {
            fillWithEmptyCode(isDebug)
        } else {
            when {
                isNetworkAvailable -> {
                    fetchFavoritesOrFallback(countryCode, isDebug)
                }
                // This branch is reached only without a network, and the country's own asset is
                // read only when its code appears in countries.
                countries.contains(countryCode) -> {
                    fillWithNoInternetConnectionAndCode(countryCode, isDebug)
                }
                else -> {
                    fillWithEmptyCode(isDebug)
                }
            }
        }
    }

    fun fetchFavoritesOrFallback(country: String, isDebug: Boolean) {
        try {
            // execute() runs the call synchronously on the calling thread. A null body, an empty
            // list and any thrown exception all lead to the us asset.
            val favoritesResponse = speedDialService.fetchFavorites(buildConfigInfoProvider.getVersionType().type, country).execute()
            if (favoritesResponse.body() != null && favoritesResponse.body()!!.isNotEmpty()) {
                saveFavorites(favoritesResponse.body()!!)
            } else {
                fillWithEmptyCode(isDebug)
            }
        } catch (e: Exception) {
            fillWithEmptyCode(isDebug)
        }
    }

    fun fillWithEmptyCode(isDebug: Boolean) {
        if (isDebug) {
            log("fillWithEmptyCode(us)", "InitialSpeedDialConfigurator")
        }
        val inputStream = assetManager.open("speedDial/us.json")
        val list = parseInputStream(inputStream)
        saveFavorites(list)
    }

    fun fillWithNoInternetConnectionAndCode(code: String, isDebug: Boolean) {
        if (isDebug) {
            log("fillWithNoInternetConnectionAndCode($code)", "InitialSpeedDialConfigurator")
        }
        val inputStream = assetManager.open("speedDial/$code.json")
        val list = parseInputStream(inputStream)
        saveFavorites(list)
    }

    fun saveFavorites(favorites: List<FavoriteEntity>) {
        favoritesRepository.save(favorites)
    }

    fun parseInputStream(inputStream: InputStream): List<FavoriteEntity> {
        // use closes the reader, and the asset stream with it, after the whole text has been read
        // as UTF-8.
        val string = inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        // The anonymous TypeToken subclass keeps the generic List<FavoriteEntity> type, so Gson
        // builds FavoriteEntity elements.
        val listType = object : TypeToken<List<FavoriteEntity>>() {}.type
        val speedDialFavorites = gson.fromJson<List<FavoriteEntity>>(string, listType)
        return speedDialFavorites
    }
}
