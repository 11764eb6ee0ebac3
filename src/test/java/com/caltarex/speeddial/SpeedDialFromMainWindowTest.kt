/*
 * Starts the main activity through MainWindowRule and works the speed dial as a user would:
 * tapping favorite cells and tiles, filling the add dialog, dragging with raw touch events,
 * entering edit mode and picking a header theme. Results are checked on screen and in the Room
 * store, read through RoomDataSourceSingleton on the IO dispatcher. That way each test confirms a
 * change was stored and not only drawn. Every wait goes through window.idleUntil with a condition,
 * because loading, binding and database writes finish after the triggering call returns.
 */
package com.caltarex.speeddial

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.settings.speed_dial_themes.SpeedDialThemesView
import com.caltarex.speeddial.favorites.listitem.FavoriteItemView
import com.caltarex.speeddial.headerview.tiles.TileView
import com.caltarex.speeddial.headerview.tiles.TilesPagerView
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedDialFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    private lateinit var activity: MainActivity

    private val grid get() = activity.liteBrowserUi.speedDial.favoritesView.gridLayoutList

    private fun startOnSpeedDial() {
        activity = window.start()
        // Waits for more than one item because the last item is the add cell; one item would be
        // that cell alone.
        window.idleUntil { grid.getCurrentFavoriteItems().size > 1 }
    }

    private fun cell(position: Int): View {
        val list = grid.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        // A view holder exists only once its position is laid out, so this wait covers both the
        // data arriving and the layout.
        window.idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * runBlocking on the IO dispatcher keeps the DAO call off the main thread, which Room refuses
     * without allowMainThreadQueries.
     */
    private fun stored() = runBlocking(Dispatchers.IO) { RoomDataSourceSingleton.get().favorites().findByIsdeletedFalseOrderByPosition() }.map { it.title }

    /** The add cell's dialog, filled in and confirmed; returns the dialog. */
    private fun addFavorite(title: String, url: String): MaterialDialog {
        // The add cell is the adapter's last item.
        cell(grid.listAdapter.items.lastIndex).performClick()
        window.idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.customView!!.findViewById<EditText>(R.id.title_edit_text).setText(title)
        dialog.customView!!.findViewById<EditText>(R.id.url_edit_text).setText(url)
        // Returns right after confirming, so a caller can read the dialog's error when the address
        // is refused.
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        return dialog
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun aFavoriteOpensInTheCurrentTab() {
        startOnSpeedDial()
        cell(0).performClick()
        assertTrue(window.idleUntil { activity.lastLoadedUrl() == "https://www.wikipedia.org/" })
    }

    @Test
    fun aFavoriteAddedFromTheAddCellIsStoredAndAnAddressAlreadyThereIsRefused() {
        startOnSpeedDial()
        addFavorite("Example", "https://example.org/")
        assertTrue(window.idleUntil { grid.getCurrentFavoriteItems().any { it.title == "Example" } })
        assertTrue(stored().contains("Example"))

        // This address lacks the www and the trailing slash of the stored favorite, yet it is
        // refused as already there, and the stored count for that title stays at one.
        val dialog = addFavorite("Again", "https://wikipedia.org")
        val urlLayout = dialog.customView!!.findViewById<TextInputLayout>(R.id.input_layout_url)
        assertTrue(window.idleUntil { urlLayout.error != null })
        assertEquals(activity.getString(R.string.bookmarks_favorite_url_exists_error), urlLayout.error)
        assertEquals(1, stored().count { it == "Wikipedia" })
    }

    @Test
    fun aFavoriteDraggedOntoAnotherTakesItsPlace() {
        startOnSpeedDial()
        val before = stored()
        val list = grid.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        val (from, to) = cell(0) to cell(1)
        // Down on the first cell, then a long click starts the drag.
        touch(list, MotionEvent.ACTION_DOWN, from.left + 10f, from.top + 10f)
        from.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Moves go toward the second cell in tenths of the gap between the cells. Step 12 ends at
        // 1.2 times the gap, past the target, and the up event lands inside it.
        for (step in 1..12) touch(list, MotionEvent.ACTION_MOVE, from.left + 10f + (to.left - from.left) * step / 10f, from.top + 10f)
        touch(list, MotionEvent.ACTION_UP, to.left + 30f, to.top + 10f)

        // Expected: the first two stored favorites swapped and the rest unchanged.
        assertTrue(window.idleUntil { stored() == listOf(before[1], before[0]) + before.drop(2) })
    }

    @Test
    fun aFavoriteDeletedInEditModeIsGone() {
        startOnSpeedDial()
        // The long click enters edit mode, which reveals the cell's delete button.
        cell(0).performLongClick()
        val deleteButton = (cell(0) as FavoriteItemView).deleteButton!!
        window.idleUntil { deleteButton.visibility == View.VISIBLE }
        deleteButton.performClick()

        assertTrue(window.idleUntil { "Wikipedia" !in stored() })
        assertTrue(grid.getCurrentFavoriteItems().none { it.title == "Wikipedia" })
    }

    @Test
    fun aTileOpensInTheTabAndAClosedTileLeavesThePagerAndTheCache() {
        startOnSpeedDial()
        val pager = activity.liteBrowserUi.speedDial.findViewById<TilesPagerView>(R.id.speedDialHeaderView)
        val tile = { id: Long -> (0 until pager.childCount).map { pager.getChildAt(it) as TileView }.firstOrNull { it.tile?.id == id } }
        // Tiles are matched by id, not by child index. Waiting for full card alpha on tiles 1 and
        // 3 means both are fully shown before they are tapped.
        assertTrue(window.idleUntil { tile(1)?.findViewById<View>(R.id.card_view)?.alpha == 1f && tile(3)?.findViewById<View>(R.id.card_view)?.alpha == 1f })

        tile(1)!!.findViewById<View>(R.id.close_tile_button).performClick()
        val cached = { runBlocking(Dispatchers.IO) { RoomDataSourceSingleton.get().tiles().findTop3ByOrderById() }.map { it.id } }
        // Closing tile 1 must remove its view from the pager and leave ids 2 and 3 as what the
        // cache query returns.
        assertTrue(window.idleUntil { tile(1) == null && cached() == listOf(2L, 3L) })

        tile(3)!!.findViewById<View>(R.id.tile_image_view).performClick()
        assertTrue(window.idleUntil { activity.lastLoadedUrl()?.startsWith("https://info.example/vpn") == true })
    }

    @Test
    fun aCustomImageAndThenABuiltInThemeChosenInSettingsChangeTheHeader() {
        startOnSpeedDial()
        val speedDial = activity.liteBrowserUi.speedDial
        val header = speedDial.findViewById<ImageView>(R.id.header_image)
        window.idleUntil { header.drawable != null }
        // The default header is a GradientDrawable, a picked image makes it a BitmapDrawable, and
        // choosing the first theme brings the gradient back.
        assertTrue(header.drawable is GradientDrawable)

        speedDial.findViewById<View>(R.id.speed_dial_settings_button).performClick()
        // Two theme entries before picking; the one at index 1 launches the image pick, and a
        // third entry appears once an image is chosen.
        window.idleUntil { activity.findViewById<SpeedDialThemesView>(R.id.speed_dial_themes)?.childCount == 2 }
        val themes = activity.findViewById<SpeedDialThemesView>(R.id.speed_dial_themes)
        themes.getChildAt(1).performClick()
        val image = Uri.parse("content://media/picked.png")
        // A 2000 by 1000 PNG is registered under the content URI so the app reads a real image
        // from it.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity.contentResolver).registerInputStream(image, png.toByteArray().inputStream())
        // The pick is answered with RESULT_OK and the image URI, returned to the intent the
        // activity started for a result.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        assertTrue(window.idleUntil { themes.childCount == 3 && header.drawable is BitmapDrawable })

        themes.getChildAt(0).performClick()
        assertTrue(window.idleUntil { header.drawable is GradientDrawable })
    }

    @Test
    fun aCellBoundAgainToAnotherFavoriteDrawsThatFavoritesTitle() {
        startOnSpeedDial()
        val first = cell(0) as FavoriteItemView
        window.idleUntil { first.getCurrentTitle() != null }
        val list = grid.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        // Rebinding cell 0's holder to position 1 mimics recycling. The title must switch to item
        // 1's, so the cell does not keep its old title.
        grid.listAdapter.onBindViewHolder(list.getChildViewHolder(first), 1)
        assertTrue(window.idleUntil { first.getCurrentTitle() == grid.listAdapter.items[1].title })
    }
}
