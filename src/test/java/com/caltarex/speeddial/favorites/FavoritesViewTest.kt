package com.caltarex.speeddial.favorites

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.di.assets
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.presentation.speeddial.factories.FavoritesFactory
import com.caltarex.browser.lite.utils.urlHelpers
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManagerSingleton
import com.caltarex.speeddial.service.InitialSpeedDialConfigurator
import com.caltarex.speeddial.service.SpeedDialServiceSingleton
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.GsonSingleton
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FavoritesViewTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
    private val favorites = db.favorites()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
    private val output = object : FavoritesViewOutput {
        override fun onDragModeChanged(isInDragMode: Boolean) {}
        override fun setActionDoneButtonVisible() {}
        override fun clickOnActionDoneButton() {}
    }

    @After fun closeDb() = db.close()

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** The speed dial seeded for an offline first run in Russia, shown in a favorites view. */
    private fun seededView(): FavoritesView {
        InitialSpeedDialConfigurator(assets(context()), SpeedDialServiceSingleton.get(), favorites, GsonSingleton.get(), provideBuildConfigInfoProvider(),
            CountrySettingsSingleton.get().apply { code = "ru" }).setup(BuildConfig.countries, false, false)
        val secure = object : SecureRequestable { override fun isSecure() = false }
        val factory = FavoritesFactory(secure, db.historyDao(), urlHelpers(), favorites, db, SpeedDialScreenshotManagerSingleton.get(),
            PublishSubject.create(), AlohaBrowserPreferencesSingleton.get(), CrashlyticsLoggerSingleton.get())
        return factory.favoritesView(activity, output).also {
            it.createGridLayoutList()
            idleUntil { it.gridLayoutList.getCurrentFavoriteItems().isNotEmpty() }
        }
    }

    private fun storedTitles() = favorites.findByIsdeletedFalseOrderByPosition().map { it.title }

    @Test
    fun theSeededFavoritesAreShownInOrderBeforeTheAddCell() {
        val view = seededView()
        val adapter = view.findViewById<RecyclerView>(R.id.favoritesRecyclerView).adapter as FavoritesListAdapter
        assertEquals(listOf("Wikipedia", "Novosti", "Shop"), view.gridLayoutList.getCurrentFavoriteItems().map { it.title })
        assertEquals(true, adapter.items.last().isAddNewFavoriteButton)
    }

    @Test
    fun aUrlAlreadyInTheSpeedDialIsRefused() {
        val view = seededView()
        val url = favorites.findByIsdeletedFalseOrderByPosition().first().url
        view.addNewFavorite()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.customView!!.findViewById<EditText>(R.id.title_edit_text).setText("Again")
        dialog.customView!!.findViewById<EditText>(R.id.url_edit_text).setText(url.replace("://", "://www.").trimEnd('/') + "/")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val urlLayout = dialog.customView!!.findViewById<TextInputLayout>(R.id.input_layout_url)
        idleUntil { urlLayout.error != null }

        assertEquals(activity.getString(R.string.bookmarks_favorite_url_exists_error), urlLayout.error)
        assertEquals(listOf("Wikipedia", "Novosti", "Shop"), storedTitles())
    }

    @Test
    fun aMovedAndADeletedFavoriteArePersisted() {
        val view = seededView()
        val adapter = view.findViewById<RecyclerView>(R.id.favoritesRecyclerView).adapter as FavoritesListAdapter
        adapter.onItemMove(0, 2)
        view.gridLayoutList.onItemMoved()
        idleUntil { storedTitles() == listOf("Novosti", "Shop", "Wikipedia") }
        assertEquals(listOf("Novosti", "Shop", "Wikipedia"), storedTitles())

        view.gridLayoutList.onDeleteItemOccur(0, 0)
        idleUntil { storedTitles().size == 2 }
        assertEquals(listOf("Shop", "Wikipedia"), storedTitles())
    }
}
