/*
 * Drives the speed dial tile strip. It reads up to three cached tiles, sends their ids and the
 * stored offset to the tiles service, and on success rewrites the cache and pushes the new list to
 * subscribers through a relay observed on the main thread. A failed request or no connectivity
 * falls back to the cached tiles. Network recovery, premium preference changes and close clicks
 * all feed into this flow. The isLoadingInProgress flag allows one load at a time and is cleared
 * on each exit path that finishes a load.
 */
package com.caltarex.speeddial.headerview.tiles

import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting

import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.extensions.addTo
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.Connectivity
import com.caltarex.common.utils.KViewModel
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.LanguageProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.loggers.log
import com.caltarex.loggers.printIfDebug
import com.caltarex.loggers.RemoteLogger
import com.caltarex.speeddial.SpeedDialEventsLogger
import com.caltarex.speeddial.headerview.tiles.models.Tile
import com.caltarex.speeddial.headerview.tiles.models.toDbModel
import com.caltarex.speeddial.headerview.tiles.models.toTile
import com.caltarex.speeddial.headerview.tiles.models.TilesResponse
import com.caltarex.speeddial.headerview.tiles.service.TilesRepository
import com.caltarex.speeddial.headerview.tiles.service.TilesService
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own preference listener and tile click listener; it registers in init and
 * unregisters in onCleared.
 */
class TilesViewModel(
    private val preferences: AlohaBrowserPreferences,
    private val tilesService: TilesService,
    private val tilesRepository: TilesRepository,
    private val remoteLogger: RemoteLogger,
    private val countrySettings: CountrySettingsProvider,
    private val contextProvider: LocalizedApplicationContextProvider,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val referralManager: (url: String) -> String,
    private val speedDialScreenshotManager: SpeedDialScreenshotManager,
    private val speedDialEventsLogger: SpeedDialEventsLogger,
    private val languageProvider: LanguageProvider,
    private val premiumInfoProvider: PremiumInfoProvider,
    networkStatusObservableProvider: NetworkStatusObservableProvider,
) : KViewModel(), SharedPreferences.OnSharedPreferenceChangeListener, TileClickListener {

    /**
     * Set synchronously in loadTiles before the coroutine starts, so a second call made before the
     * first finishes returns without loading.
     */
    private var isLoadingInProgress = false
    /**
     * True only while the last list pushed through showTiles was non-empty; the network observer
     * uses it to skip reloads.
     */
    private var tilesShown = false
    private val disposables = CompositeDisposable()
    /**
     * These relays keep no value, so a subscriber that attaches after an emission misses it.
     */
    private val tileRemovedRelay: PublishRelay<Tile> = PublishRelay.create()
    private val tileClickedRelay: PublishRelay<Tile> = PublishRelay.create()
    private val tilesListRelay: PublishRelay<List<Tile>> = PublishRelay.create()

    override fun onCleared() {
        super.onCleared()
        // Unregisters the listener so preference changes stop reaching a cleared model.
        preferences.removePrefsListener(this)
        disposables.clear()
    }

    init {
        preferences.addPrefsListener(this)
        // Load tiles once the network comes back, unless some are already shown
        networkStatusObservableProvider.provideNetworkStatusObservable()
            .filter { it && !tilesShown }
            .subscribe(
                {
                    loadTiles()
                },
                {
                    it.printStackTrace()
                })
            .addTo(disposables)
    }

    override fun onTileClicked(tile: Tile) {
        speedDialEventsLogger.sendSpeedDialTileClickedEvent("tile_id", tile.id.toString())
        tileClickedRelay.accept(tile)
    }

    override fun onCloseTileClicked(tile: Tile) {
        speedDialEventsLogger.sendSpeedDialTileClosedEvent("tile_id", tile.id.toString())
        // Deletion runs later on the io coroutine, while the relay and dirty flag update at once,
        // so the UI drops the tile before its row leaves the repository.
        launch(io) {
            tilesRepository.delete(tile.id)
        }
        tileRemovedRelay.accept(tile)
        // Flags the speed dial screenshot as needing a refresh because a tile vanished.
        speedDialScreenshotManager.isDirty = true
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Only premium-related keys matter. When ads become disabled, the load time is zeroed and
        // the shown tiles are cleared; the following loadTiles returns at once because ads are
        // disabled.
        if (premiumInfoProvider.isPremiumRelatedPefsKey(key)) {
            log("isAdsDisabled changed to ${premiumInfoProvider.isAdsDisabled}")
            if (premiumInfoProvider.isAdsDisabled) {
                preferences.latestTilesLoadTime = 0L
                resetAndLoadTiles()
            }
        }
    }

    fun getTileClickedObservable(): Observable<Tile> {
        return tileClickedRelay.observeOn(AndroidSchedulers.mainThread())
    }

    fun getTileRemovedObservable(): Observable<Tile> {
        return tileRemovedRelay.observeOn(AndroidSchedulers.mainThread())
    }

    fun getTilesListObservable(): Observable<List<Tile>> {
        return tilesListRelay.observeOn(AndroidSchedulers.mainThread())
    }

    fun loadTiles() {
        // With ads disabled, nothing loads and the in-progress flag is left untouched.
        if (premiumInfoProvider.isAdsDisabled) {
            return
        }

        log("start loading speed dial tiles, isLoadingInProgress = $isLoadingInProgress")
        if (isLoadingInProgress)
            return
        isLoadingInProgress = true
        // Declared outside the try, so the catch path sends whatever ids were collected before the
        // failure.
        val offsetsList = mutableListOf<String>()
        launch(io) {
            try {
                // For example, cached ids 4, 7 and 9 become ["4", "7", "9"] in the request.
                val tileEntities = tilesRepository.findTop3ByOrderById()
                if (tileEntities.isNotEmpty()) {
                    for (tileEntity in tileEntities) {
                        offsetsList.add("${tileEntity.id}")
                    }
                }
                loadTilesFromServer(offsetsList, tileEntities.map { it.toTile() })
            } catch (e: Exception) {
                remoteLogger.nonFatalCrash(e)
                log("error from cache")
                // Passing null means that, if the server call also fails, no cached fallback is
                // shown.
                loadTilesFromServer(offsetsList, null)
            }
        }
    }

    suspend fun loadTilesFromServer(idsList: List<String>, tilesFromDb: List<Tile>?) {
        withContext(io) {
            log("loadTilesFromServer: idsList = ${idsList.joinToString()}, tilesFromDbSize = ${tilesFromDb?.size ?: "null"}")
            if (Connectivity.isConnected(contextProvider.context())) {
                // This child coroutine runs inside withContext, which waits for it before
                // returning.
                launch {
                    try {
                        // A blocking call on the io dispatcher. It sends the stored offset, the
                        // cached ids, the country code or "", the version name and type, premium
                        // as 1 or 0, and the language.
                        val response = tilesService.getTiles(
                            preferences.speedDialTilesOffsetString,
                            idsList,
                            countrySettings.code ?: "",
                            buildConfigInfoProvider.versionName,
                            buildConfigInfoProvider.versionType.type,
                            if (premiumInfoProvider.isPremiumActive) 1 else 0,
                            languageProvider.language()
                        ).execute()
                        val body = response.body()
                        // An unsuccessful response or missing body clears the flag but shows
                        // nothing, not even the cached tiles.
                        if (!response.isSuccessful || body == null) {
                            isLoadingInProgress = false
                            return@launch
                        }
                        showTiles(processServerResponse(body))
                    } catch (e: Throwable) {
                        e.printIfDebug()
                        if (tilesFromDb != null) {
                            log("loadTilesFromServer::onError, show tiles from cache")
                            showTiles(tilesFromDb)
                        }
                        isLoadingInProgress = false
                    }
                }
            } else {
                // Offline, the cached list is shown even when empty, which leaves tilesShown false
                // so the next reconnect retries.
                if (tilesFromDb != null) {
                    log("not expired/no network => show tiles from cache")
                    showTiles(tilesFromDb)
                }
                isLoadingInProgress = false
            }
        }
    }

    /**
     * Runs on the io dispatcher. A null server offset keeps the previously stored one.
     */
    fun processServerResponse(body: TilesResponse): List<Tile> {
        // applyReferral mutates each tile in place, so the cache and the UI both get the rewritten
        // URLs.
        val resultsList = body.tiles.map {
            applyReferral(it)
        }

        log("loadTilesFromServer::onNext, resultsSize = ${resultsList.size}, newOffset = ${body.offset}")
        preferences.latestTilesLoadTime = System.currentTimeMillis()
        body.offset?.let {
            preferences.speedDialTilesOffsetString = it
        }

        // Clearing before saving leaves the cache holding exactly the latest server list.
        tilesRepository.deleteAll()
        tilesRepository.save(resultsList.map { it.toDbModel() })
        log("loadTilesFromServer::onNext, show tiles from server")
        isLoadingInProgress = false

        return resultsList
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun showTiles(tilesList: List<Tile>) {
        tilesListRelay.accept(tilesList)
        // An empty list resets tilesShown, which re-enables loading when the network comes back.
        tilesShown = tilesList.isNotEmpty()
    }

    fun applyReferral(tile: Tile): Tile {
        // Rewrites the URL through the injected function and returns the same instance.
        tile.url = referralManager(tile.url)
        return tile
    }

    fun resetAndLoadTiles() {
        // Clears the shown tiles first. The reload is skipped if a load is already running or ads
        // are disabled.
        showTiles(emptyList())
        loadTiles()
    }

}
