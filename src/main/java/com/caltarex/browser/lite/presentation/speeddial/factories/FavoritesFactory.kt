/*
 * Builds the favorites speed-dial screen and its presenter from the dependencies passed to the
 * constructor. favoritesView creates a FavoritesView, pads it, and attaches a presenter from
 * createPresenter. That presenter gets an anonymous wrapper that forwards history calls to the
 * history repository and turns frequently visited history rows into favorite entities. Each call
 * builds a new view, presenter and wrapper.
 */
package com.caltarex.browser.lite.presentation.speeddial.factories

import android.content.Context

import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.URLHelpers
import com.caltarex.extensions.dimen
import com.caltarex.history.HistoryRepository
import com.caltarex.loggers.RemoteLogger
import com.caltarex.speeddial.favorites.FavoriteEntity
import com.caltarex.speeddial.favorites.FavoriteRepository
import com.caltarex.speeddial.favorites.FavoritesPresenter
import com.caltarex.speeddial.favorites.FavoritesView
import com.caltarex.speeddial.favorites.FavoritesViewOutput
import com.caltarex.speeddial.favorites.HistoryToFavoritesRepositoryWrapper
import com.caltarex.speeddial.favorites.SecureRequestable
import com.caltarex.speeddial.favorites.fromHistory
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager

import io.reactivex.subjects.Subject

/**
 * The wrapper reads historyRepository through this factory on every call, so reassigning that var
 * also redirects existing wrappers. The other vars are handed over when the view or presenter is
 * created, so changing them later affects only later calls.
 */
class FavoritesFactory(
    var secureRequestable: SecureRequestable,
    var historyRepository: HistoryRepository,
    var uriURLHelpers: URLHelpers,
    var favoriteRepository: FavoriteRepository,
    var database: RoomDataSource,
    var speedDialScreenshotManager: SpeedDialScreenshotManager,
    var themeChangeSubject: Subject<Boolean>,
    val preferences: AlohaBrowserPreferences,
    val remoteLogger: RemoteLogger
) {

    // Exposes history entries to the favorites presenter as favorite entities
    private fun createHistoryWrapper() = object : HistoryToFavoritesRepositoryWrapper {
        override fun markAsPlacedToFavorites(url: String) {
            historyRepository.markAsPlacedToFavorites(url)
        }

        override fun markAsRemoved(id: Long) {
            historyRepository.markAsRemoved(id)
        }

        override fun frequentlyVisited(
            start: Long,
            end: Long,
            exceptionHosts: List<String>
        ): List<FavoriteEntity> = historyRepository.frequentlyVisited(start, end, exceptionHosts).map {
            fromHistory(it.url, it.title, it.id)
        }
    }

    fun favoritesView(context: Context, favoritesViewOutput: FavoritesViewOutput): FavoritesView {
        val view = FavoritesView(context, secureRequestable, favoritesViewOutput, speedDialScreenshotManager, themeChangeSubject, database, uriURLHelpers, remoteLogger)
        // The top inset equals the address bar height, so the favorites start below the bar. Both
        // sides use the same margin, and there is no bottom padding.
        view.setPadding(context.dimen(R.dimen.favorites_lr_margin), context.dimen(R.dimen.address_bar_height), context.dimen(R.dimen.favorites_lr_margin), 0)
        view.presenter = createPresenter(context)
        return view
    }

    /**
     * The section title is read from resources when the presenter is created.
     */
    fun createPresenter(context: Context) = FavoritesPresenter(
        uriURLHelpers,
        createHistoryWrapper(),
        favoriteRepository,
        context.getString(R.string.frequently_visited),
        preferences
    )
}
