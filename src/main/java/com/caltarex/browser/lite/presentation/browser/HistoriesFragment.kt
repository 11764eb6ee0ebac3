/*
 * Supplies the three dependencies the shared history fragment needs. These are an event logger and
 * a presenter over the Room history repository that reports removals to the speed dial's subject.
 * The third is the main activity's callbacks, which act as the history delegate.
 */
package com.caltarex.browser.lite.presentation.browser

import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.speeddial.factories.SpeedDialFactory
import com.caltarex.history.AbstractHistoryFragment
import com.caltarex.history.HistoriesDelegate
import com.caltarex.history.HistoryPresenter
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.SettingsEventLogger

/**
 * The history screen of the main window; removals reload the speed dial's frequently visited.
 */
class HistoriesFragment : AbstractHistoryFragment() {
    override val settingsEventLogger = SettingsEventLogger(AmplitudeLoggerSingleton.get())

    /**
     * Lazy, so the repository and presenter are created on first use, not when the fragment is
     * constructed.
     */
    override val historyPresenter by lazy {
        HistoryPresenter(provideHistoryRepository(RoomDataSourceSingleton.get()), SpeedDialFactory.onHistoryRemovedSubject)
    }

    /**
     * Read on each access; it throws if the fragment is detached or its activity is not a
     * MainActivity.
     */
    override val historiesDelegate: HistoriesDelegate
        get() = (requireActivity() as MainActivity).callbacks
}
