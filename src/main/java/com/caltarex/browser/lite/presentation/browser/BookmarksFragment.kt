/*
 * Supplies AbstractBookmarksFragment with the dependencies it declares as abstract properties.
 * onCreate calls super.onCreate and then Ioc.inject, which fills the lateinit fields. Each
 * override getter simply returns the matching field, so reading one before injection throws
 * UninitializedPropertyAccessException. The delegate is not injected; it is read from the hosting
 * MainActivity every time.
 */
package com.caltarex.browser.lite.presentation.browser

import android.os.Bundle
import androidx.room.RoomDatabase
import com.caltarex.bookmarks.AbstractBookmarksFragment
import com.caltarex.bookmarks.BookmarksDelegate
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.bookmarks.BookmarksViewModel
import com.caltarex.bookmarks.importer.BookmarksExportPathProvider
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.StringProvider
import com.ioc.Ioc
import javax.inject.Inject

class BookmarksFragment : AbstractBookmarksFragment() {

    @Inject
    lateinit var _stringProvider: StringProvider

    @Inject
    lateinit var applicationContextProviderInstance: LocalizedApplicationContextProvider

    @Inject
    lateinit var bookmarksExportPathProviderInstance: BookmarksExportPathProvider

    @Inject
    lateinit var bookmarksRepositoryInstance: BookmarksRepository

    @Inject
    lateinit var databaseInstance: RoomDataSource

    @Inject
    lateinit var viewModelInstance: BookmarksViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Ioc.inject(this)
    }

    /**
     * requireActivity() throws IllegalStateException when the fragment is detached, and the cast
     * throws ClassCastException if the host is any activity other than MainActivity.
     */
    override val delegate: BookmarksDelegate
        get() = (requireActivity() as MainActivity).callbacks

    override val applicationContextProvider: LocalizedApplicationContextProvider
        get() = applicationContextProviderInstance

    override val bookmarksExportPathProvider: BookmarksExportPathProvider
        get() = bookmarksExportPathProviderInstance

    override val bookmarksRepository: BookmarksRepository
        get() = bookmarksRepositoryInstance

    /**
     * The injected RoomDataSource is handed out through its RoomDatabase supertype.
     */
    override val database: RoomDatabase
        get() = databaseInstance

    override val stringProvider: StringProvider
        get() = _stringProvider

    override val viewModel: BookmarksViewModel
        get() = viewModelInstance

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
