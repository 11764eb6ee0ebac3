/*
 * Saves one speed dial favourite in an in-memory Room database, then submits the add-bookmark
 * dialog twice through the url field's Done action. An address already in the speed dial is
 * refused with an error on the url field and nothing is handed on. A new address reaches the
 * callback as a NewSpeedDial. The first address differs from the stored one by its www prefix and
 * trailing slash, so duplicates are matched on more than the exact text.
 */
package com.caltarex.bookmarks

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.room.Room
import com.caltarex.browser.lite.di.provideFavoritesRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.speeddial.favorites.FavoriteEntity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddBookmarkDialogViewTest {
    /**
     * TextInputLayout needs an AppCompat-based theme to inflate, hence the themed wrapper.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar)

    @Test
    fun anAddressAlreadyInTheSpeedDialIsRefusedAndANewOneIsHandedBack() {
        // Main-thread queries are allowed because the test itself runs on the main thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
        provideFavoritesRepository(db).save(FavoriteEntity().apply { title = "Example"; url = "https://www.example.com/" })
        val added = mutableListOf<NewFavorite>()
        val dialog = AddBookmarkDialogView(context).setDatabase(db).hideBookmarkTypeSelect().addToBookmarks { added += it }
        val urlLayout = dialog.dialogView.findViewById<TextInputLayout>(R.id.input_layout_url)

        fun submit(url: String) {
            dialog.setTitle("Example").setUrl(url)
            dialog.dialogView.findViewById<EditText>(R.id.url_edit_text).onEditorAction(EditorInfo.IME_ACTION_DONE)
            // Polls up to 100 times, idling the main looper and sleeping 10 ms each round, so
            // background work gets about a second at most. Once a result or an error appears, the
            // remaining rounds do nothing.
            repeat(100) { if (added.isEmpty() && urlLayout.error == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        }

        submit("https://example.com")
        assertEquals("This address is already in the speed dial", urlLayout.error)
        assertEquals(0, added.size)

        // The error is cleared because the polling loop stops on any error, and the second submit
        // must wait for its own result.
        urlLayout.error = null
        submit("https://other.example/")
        // Only NewSpeedDial results are counted, and the new address must be the only one.
        assertEquals(listOf("https://other.example/"), added.filterIsInstance<NewSpeedDial>().map { it.url })
    }
}
