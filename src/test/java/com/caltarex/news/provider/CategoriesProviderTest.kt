/*
 * Builds a CategoriesProvider from the same provide functions the app uses, with a local ApiServer
 * and an in-memory Room database, and observes its state stream filtered to loaded states. The
 * first test loads categories while the server runs, then shuts the server down and changes the
 * order and one switch, expecting the second loaded state to carry those changes. The second test
 * loads once online and then resets the update time to age the stored data. It then builds a new
 * provider with the server gone and expects the stored categories.
 */
package com.caltarex.news.provider

import androidx.room.Room
import com.caltarex.browser.lite.di.getNetworkStatusObservableProvider
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.provideCategoriesProvider
import com.caltarex.browser.lite.di.provideCategoriesRepository
import com.caltarex.browser.lite.di.provideFeedCountryChangedSubjectProvider
import com.caltarex.browser.lite.di.provideNewsPreferences
import com.caltarex.browser.lite.di.provideNewsRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.news.provider.CategoriesProvider.NewsCategoriesState.NewsCategoriesLoaded
import com.caltarex.stubs.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CategoriesProviderTest {

    @Test
    fun theCountrysCategoriesAreCachedWithTheUsersOrderAndSwitches() = runBlocking {
        val server = ApiServer().apply { start() }
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).build()
        val provider = categoriesProvider(db)
        // test() subscribes, and awaitCount(1) blocks until the first loaded state arrives. The
        // same observer later holds the state emitted after applyChanges as values()[1].
        val loaded = provider.newsCategoriesStateObservable.ofType(NewsCategoriesLoaded::class.java).test().awaitCount(1)
        val (top, sport, tech) = loaded.values()[0].categories
        assertEquals(listOf("Top stories", "Sport", "Money"), listOf(top.title, sport.title, tech.title))
        assertEquals("Stand-in News", loaded.values()[0].newsProviderLabel)
        // The edits below are made with the server already down.
        server.shutdown()

        // Both edit calls return jobs, and joining them makes sure the order change and the switch
        // are finished before applyChanges.
        provider.onItemsOrderChanged(listOf(tech, top, sport)).join()
        provider.onCategoryCheckChanged(sport, false).join()
        provider.applyChanges()

        val reloaded = loaded.awaitCount(2).values()[1].categories
        // Money, first in the new order, leads, while Sport stays after Top stories but is
        // disabled.
        assertEquals(listOf("Money" to true, "Top stories" to true, "Sport" to false), reloaded.map { it.title to it.isEnabled })
        provider.onCleared()
        db.close()
    }

    @Test
    fun withTheCacheExpiredAndTheServerGoneTheStoredCategoriesStay() = runBlocking {
        val server = ApiServer().apply { start() }
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).build()
        val online = categoriesProvider(db)
        online.newsCategoriesStateObservable.ofType(NewsCategoriesLoaded::class.java).test().awaitCount(1)
        online.onCleared()
        server.shutdown()

        // An update time of 0, the earliest possible, marks the stored categories as out of date.
        // The next provider therefore starts with expired data and no server.
        provideNewsPreferences(PreferencesSingleton.get()).setLatestNewsCategoriesUpdateTime(0)
        val offline = categoriesProvider(db).newsCategoriesStateObservable.ofType(NewsCategoriesLoaded::class.java).test().awaitCount(1)
        assertEquals(listOf("Top stories", "Sport", "Money"), offline.values()[0].categories.map { it.title })
        db.close()
    }

    /**
     * The settings singleton is set to country us on every call, so each provider a test builds
     * asks for the same country.
     */
    private fun categoriesProvider(db: RoomDataSource) = provideCategoriesProvider(NewsServiceSingleton.get(),
        SettingsSingleton.get().apply { newsCountryCode = "us" }, provideBuildConfigInfoProvider(), provideCategoriesRepository(db),
        getNetworkStatusObservableProvider(), provideNewsPreferences(PreferencesSingleton.get()), provideFeedCountryChangedSubjectProvider(),
        AlohaBrowserPreferencesSingleton.get(), provideNewsRepository(db))
}
