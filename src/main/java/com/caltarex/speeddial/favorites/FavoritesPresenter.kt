/*
 * Loads saved favorites on the IO context, appends an "Add" entry, stores the favorites count in
 * preferences and hands the list to the view on the UI context. A second path builds a
 * frequently-visited section from the history wrapper: a header entity followed by entries from
 * the last 14 days, trimmed to fit the grid's span count. Adds, deletes and moves keep the
 * favorites repository and the history wrapper's flags in step. Every coroutine runs under one
 * shared job, and each view call uses a null check, so results are dropped when no view is set.
 */
package com.caltarex.speeddial.favorites

import android.content.SharedPreferences
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.URLHelpers
import com.caltarex.common.weak
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class FavoritesPresenter(
        private val uriHelpers: URLHelpers,
        private val wrapper: HistoryToFavoritesRepositoryWrapper,
        private var favoritesRepository: FavoriteRepository,
        private val frequentlyVisited: String,
        private val preferences: AlohaBrowserPreferences
) : CoroutineScope {

    /**
     * Added to both the IO and UI contexts, so every coroutine launched here is a child of this
     * job.
     */
    private val job = Job()
    var view: FavoritesView? by weak()

    init {
        // Only the "TOGGLE_FREQUENTLY_VISITED" key is handled, and other preference changes are
        // ignored.
        preferences.addPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "TOGGLE_FREQUENTLY_VISITED" -> {
                    if (preferences.isFrequentlyVisitedEnabled())
                        view?.loadFrequentlyVisited()
                    else
                        view?.removeFrequentlyVisited()
                }
            }
        })
    }

    /**
     * Mutates the given list by appending a non-draggable "Add" entry, then returns the same list.
     */
    private fun addCreateNewItemModel(list: MutableList<FavoriteEntity>): MutableList<FavoriteEntity> {
        FavoriteEntity("", "Add").apply {
            isAddNewFavoriteButton = true
            isDraggable = false
        }.also {
            list.add(it)
        }
        return list
    }

    private fun ioContext(): CoroutineContext {
        return IO + job
    }

    private fun uiContext(): CoroutineContext {
        return UI + job
    }

    override val coroutineContext: CoroutineContext
        get() = uiContext()

    fun add(title: String, url: String) = launch(ioContext()) {
        val lastEntity = favoritesRepository.findOneByOrderByPositionDesc()
        // The new position is one past the highest stored one: highest 4 gives 5, and an empty
        // repository gives 0, so 1.
        val newPosition = lastEntity?.position ?: 0
        val savedId = favoritesRepository.save(FavoriteEntity(url, title, url, newPosition + 1))
        // If the saved row can't be read back, the coroutine ends without telling the view.
        val saved = favoritesRepository.finOne(savedId) ?: return@launch
        withContext(uiContext()) {
            view?.onNewModel(saved)
        }
    }


    fun delete(model: FavoriteEntity) = launch(ioContext()) {
        // A frequently-visited entry is only marked removed in history. A real favorite is
        // deleted, and history matching its cleaned URL wrapped in % is flagged.
        if (model.isFrequentlyVisited) {
            wrapper.markAsRemoved(model.id)
        } else {
            favoritesRepository.delete(model.id)
            wrapper.markAsPlacedToFavorites("%${uriHelpers.cleanUrl(model.url)}%")
        }
    }

    fun load() {
        launch(ioContext()) {
            val modelList = addCreateNewItemModel(favoritesRepository.findByIsdeletedFalseOrderByPosition())
            // Subtracts one so the appended "Add" entry isn't counted.
            preferences.setFavoritesCount(modelList.size - 1)
            withContext(uiContext()) { view?.onModelsLoaded(modelList) }
        }
    }

    fun loadFrequentlyVisited(exceptions: List<String>) {
        // Nothing is loaded while the span count is still -1 or the feature is switched off.
        if (GridAutoFitLayoutManager.recentSpanCount == -1 || !preferences.isFrequentlyVisitedEnabled()) {
            return
        }
        launch(ioContext()) {
            val result = collectFrequentlyVisited(mutableListOf(), exceptions)
            withContext(uiContext()) { view?.onFrequentlyVisitedLoaded(result) }
        }
    }

    fun onFrequentlyMovedToFavorites(item: FavoriteEntity) {
        val id = item.id
        // The id is cleared before saving, and the old id is kept to mark the history row as
        // removed.
        item.id = -1L
        launch(ioContext()) {
            favoritesRepository.save(item)
            wrapper.markAsRemoved(id)
        }
    }

    internal fun updateSpeedDialPositions(models: List<FavoriteEntity>): Job {
        // Loops over a copy, so later changes to the caller's list don't affect these updates.
        val modelsCopy = ArrayList<FavoriteEntity>(models)
        return launch(ioContext()) {
            for (entity in modelsCopy) {
                favoritesRepository.updatePositions(entity.position, entity.id)
            }
        }
    }

    private fun collectFrequentlyVisited(frequentlyVisited: MutableList<FavoriteEntity>, exceptions: List<String>): MutableList<FavoriteEntity> {
        var exceptions = exceptions
        val maxTime = System.currentTimeMillis()
        val minTime = maxTime - TimeUnit.DAYS.toMillis(14)
        val frequentlyVisitedFooter = FavoriteEntity("", this.frequentlyVisited)
        frequentlyVisitedFooter.isFrequentlyVisitedHeader = true
        frequentlyVisitedFooter.isAddNewFavoriteButton = false
        frequentlyVisitedFooter.isHeader = true
        frequentlyVisitedFooter.isDraggable = false
        frequentlyVisited.add(frequentlyVisitedFooter)
        exceptions = exceptions.map { it.replace("http://", "").replace("https://", "").replace("www.", "") }
        frequentlyVisited.addAll(wrapper.frequentlyVisited(minTime, maxTime, exceptions))
        // Only the header is present, so an empty list is returned and no header shows.
        if (frequentlyVisited.size == 1)
            return mutableListOf()
        // Keeps the header plus recentSpanCount entries: a span count of 4 keeps the first 5
        // items.
        val selectedSpansCount = GridAutoFitLayoutManager.recentSpanCount + 1
        if (frequentlyVisited.size > selectedSpansCount)
            return frequentlyVisited.subList(0, selectedSpansCount)
        return frequentlyVisited
    }
}
