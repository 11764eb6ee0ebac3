/*
 * Drives a folder-by-folder bookmarks screen: it loads pages of bookmarks, edits, deletes,
 * reorders, imports and exports them, and creates folders. Each public method launches a coroutine
 * that calls the repository, importer or writer, usually on the io context. Each outcome is pushed
 * into an Rx relay, and the UI reads it through an observable delivered on the main thread. The
 * folder being browsed is kept in companion state, so every instance shares it. foldersCount is
 * refreshed in the background after imports, loads, deletes and folder creation.
 */
package com.caltarex.bookmarks

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.caltarex.bookmarks.importer.BookmarksExportPathProvider
import com.caltarex.bookmarks.importer.BookmarksImporter
import com.caltarex.bookmarks.importer.BookmarksWriter
import com.caltarex.common.extensions.rxMainThread
import com.caltarex.common.utils.KViewModel
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.StringProvider
import com.caltarex.loggers.RemoteLogger
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarksViewModel(
    bookmarksRepository: BookmarksRepository,
    bookmarksExportPathProvider: BookmarksExportPathProvider,
    private val stringProvider: StringProvider,
    remoteLogger: RemoteLogger,
    applicationContextProvider: LocalizedApplicationContextProvider
) : KViewModel() {

    private val repository = bookmarksRepository
    private val exportPathProvider = bookmarksExportPathProvider

    /**
     * A BehaviorRelay replays its latest value, so a late subscriber still gets the current title;
     * it starts with the default root title.
     */
    private val titleRelay = BehaviorRelay.createDefault(stringProvider.getString(R.string.bookmark_title))
    private val progressVisibilityRelay = BehaviorRelay.create<Boolean>()

    /**
     * PublishRelays deliver only to current subscribers, so events fired before the UI subscribes
     * are lost.
     */
    private val bookmarkDeletedRelay = PublishRelay.create<Int>()
    private val bookmarkUpdatedOnPositionRelay = PublishRelay.create<Pair<Int, BookmarkEntity>>()
    private val bookmarkUpdatedRelay = PublishRelay.create<BookmarkEntity>()
    private val bookmarkAddedRelay = PublishRelay.create<BookmarkEntity>()
    private val exportFinishedRelay = PublishRelay.create<Pair<BookmarksWriter.ExportResult, File>>()

    private val bookmarksLoadedRelay = PublishRelay.create<List<BookmarkEntity>>()
    private val clearBookmarksListRelay = PublishRelay.create<Unit>()
    private val checkEmptyListRelay = PublishRelay.create<Unit>()
    private val newFolderLoadStartedRelay = PublishRelay.create<Unit>()
    private val showToastRelay = PublishRelay.create<String>()

    /**
     * Written by refreshFoldersCount on another coroutine, so it can lag behind the repository
     * right after a change.
     */
    var foldersCount: Long = 0

    private val importer = BookmarksImporter(applicationContextProvider, repository, remoteLogger)
    private val writer = BookmarksWriter(repository)

    companion object {
        // Companion state outlives any single view model, and all instances share it.
        val currentFolderLiveData = MutableLiveData<BookmarkEntityWrapper>()

        var currentFolder: BookmarkEntity? = null
            set(value) {
                field = value
                // postValue can be called from the io coroutines. Wrapping the entity lets the
                // root folder (null) arrive as a normal wrapper value.
                currentFolderLiveData.postValue(BookmarkEntityWrapper(value))
            }

        // Entry shown first inside a folder that leads back to its parent
        private val goUpEntity = BookmarkEntity().apply {
            this.title = "..."
            this.isGoUpFolder = true
        }

        // Returns the same instance every time, so a loaded list carries this exact object at
        // index 0.
        val goUpFolder: BookmarkEntity
            get() = goUpEntity
    }


    fun importBookmarksFromFile(fileUri: Uri) = launch(io) {
        progressVisibilityRelay.accept(true)
        // Only these three results are handled. Success reloads the current folder; the other two
        // map to a toast.
        when (importer.importBookmarks(fileUri)) {
            BookmarksImporter.ImportResult.Success -> {
                // refreshFoldersCount starts its own coroutine, so the count may not be updated
                // yet when loadBookmarks runs.
                refreshFoldersCount()
                loadBookmarks()
            }
            BookmarksImporter.ImportResult.UnknownError -> {
                val message = stringProvider.getString(R.string.error_unknown_title)
                showToastRelay.accept(message)
            }
            BookmarksImporter.ImportResult.SourceNotSupported -> {
                val message = stringProvider.getString(R.string.bookmarks_import_error_source)
                showToastRelay.accept(message)
            }
        }
        // Runs after whichever branch was taken, so the progress indicator is hidden once any
        // handled result is processed.
        progressVisibilityRelay.accept(false)
    }


    /**
     * Relays are fed from io coroutines. observeOn moves delivery to the main thread so
     * subscribers can touch views.
     */
    val bookmarkAddedObservable
        get() = bookmarkAddedRelay.observeOn(rxMainThread)

    val bookmarkDeletedObservable
        get() = bookmarkDeletedRelay.observeOn(rxMainThread)

    val bookmarkUpdatedObservable
        get() = bookmarkUpdatedRelay.observeOn(rxMainThread)

    val bookmarkUpdatedOnPositionObservable
        get() = bookmarkUpdatedOnPositionRelay.observeOn(rxMainThread)

    val bookmarksLoadedObservable
        get() = bookmarksLoadedRelay.observeOn(rxMainThread)

    val checkEmptyListObservable
        get() = checkEmptyListRelay.observeOn(rxMainThread)

    val clearBookmarksListObservable
        get() = clearBookmarksListRelay.observeOn(rxMainThread)

    val exportFinishedObservable
        get() = exportFinishedRelay.observeOn(rxMainThread)

    val newFolderLoadStartedObservable
        get() = newFolderLoadStartedRelay.observeOn(rxMainThread)

    val progressDialogVisibilityObservable
        get() = progressVisibilityRelay.observeOn(rxMainThread)

    val showToastObservable
        get() = showToastRelay.observeOn(rxMainThread)

    val titleObservable: Observable<String>
        get() = titleRelay.observeOn(rxMainThread)


    /**
     * Counts children by parent id and runs on the caller's thread.
     */
    fun getAmountOfInnerBookmarks(bookmark: BookmarkEntity) =
        repository.countByParent(bookmark.id.toLong())


    /**
     * The default is read at call time, so a call with no argument reloads whatever folder is
     * current. The UI first sees a load-started event and a title change, then a list clear, and
     * then either the empty signal or the first page.
     */
    fun loadBookmarks(folder: BookmarkEntity? = currentFolder) = launch {
        newFolderLoadStartedRelay.accept(Unit)
        currentFolder = folder
        val list = withContext(io) {
            loadPage(folder, 0)
        }

        refreshFoldersCount()
        titleRelay.accept(getCurrentTitle())
        clearBookmarksListRelay.accept(Unit)

        // Empty folder: report the empty state and stop
        if (list.isEmpty()) {
            checkEmptyListRelay.accept(Unit)
            return@launch
        }

        // Stamps each item with the folder it came from. When one of them later becomes
        // currentFolder, onBackPressed can then find its parent.
        list.forEach { it.parent = folder?.id }
        if (folder != null) {
            val newList = list.toMutableList()
            // Only inside a folder: the go-up entry sits first so the user can climb back to the
            // parent.
            newList.add(0, goUpFolder)
            bookmarksLoadedRelay.accept(newList)
        } else {
            bookmarksLoadedRelay.accept(list)
        }
    }

    private fun getCurrentTitle(): String {
        return currentFolder?.title
            ?: stringProvider.getString(R.string.bookmark_title)
    }

    fun loadMore(page: Int) = launch {
        // Pages hold 30 items, so page 2 starts at offset 60. Page 0 is already loaded by
        // loadBookmarks.
        val offset = page * 30
        val list = withContext(io) {
            loadPage(currentFolder, offset)
        }
        if (list.isEmpty()) return@launch
        bookmarksLoadedRelay.accept(list)
    }

    // Loads up to 30 bookmarks of the given folder (root when null) starting at offset
    private suspend fun loadPage(entity: BookmarkEntity?, offset: Int) = withContext(io) {
        if (entity != null) repository.findTop30ByParentOrderByPlacementindexDescOffset(entity.id, offset)
        else repository.findTop30ByParentIsNullOrderByPlacementindexDescOffset(offset)
    }

    fun renameFolder(bookmark: BookmarkEntity, newFolderName: String) = launch(io) {
        bookmark.title = newFolderName
        // The icon field is given the bookmark's url, as in updateBookmark.
        bookmark.icon = bookmark.url
        repository.updateBookmark(bookmark.title, bookmark.url, bookmark.icon, bookmark.id.toLong())
        bookmarkUpdatedRelay.accept(bookmark)
    }

    /**
     * Returns false at the root so the caller handles back itself. Otherwise it starts loading the
     * parent and returns true before that load finishes.
     */
    fun onBackPressed(): Boolean {
        if (currentFolder == null) {
            return false
        }
        launch(io) {
            // A null parent means the current folder sits at the root, so null is passed and the
            // root list is loaded.
            val nextParent = if (currentFolder?.parent != null) repository.findById(currentFolder?.parent!!.toLong()) else null
            loadBookmarks(nextParent)
        }
        return true
    }

    /**
     * Deletion and the count refresh run on io. The position is emitted only after
     * repository.delete returns.
     */
    fun deleteBookmark(item: BookmarkEntity, position: Int) = launch(ui) {
        withContext(io) {
            repository.delete(item.id)
            refreshFoldersCount()
        }
        bookmarkDeletedRelay.accept(position)
    }

    fun updateBookmark(position: Int, bookmark: BookmarkEntity, favorite: NewFavorite) = launch(io) {
        bookmark.title = favorite.title
        bookmark.url = favorite.url
        bookmark.icon = favorite.url
        repository.updateBookmark(bookmark.title, bookmark.url, bookmark.icon, bookmark.id.toLong())
        bookmarkUpdatedOnPositionRelay.accept(Pair(position, bookmark))
    }

    /**
     * Only each entity's own placementIndex is saved, so the caller must set indices before
     * calling; list order itself is not stored.
     */
    fun updatePositions(dataset: List<BookmarkEntity>) = launch(io) {
        dataset.forEach {
            repository.updatePosition(it.placementIndex, it.id.toLong())
        }
    }

    private fun refreshFoldersCount() = launch(io) {
        foldersCount = repository.countByIsfolderTrue()
    }

    fun createNewFolder(folderName: String) = launch(io) {
        // The name is passed twice, along with the current time, true, and the current folder's id
        // (null at root).
        val folder = BookmarkEntity(folderName, folderName, null, System.currentTimeMillis(), true, currentFolder?.id)
        // The next placement index is taken relative to the current folder. The saved id is then
        // written back so later rename, update and delete calls target this row.
        val nextIndex = repository.getNextPlacementIndex(currentFolder)
        folder.placementIndex = nextIndex
        folder.id = repository.save(folder)
        refreshFoldersCount()
        bookmarkAddedRelay.accept(folder)
    }

    fun exportBookmarks() = launch(io) {
        // mkdirs creates the whole export path as directories. The writer then gets its absolute
        // path, and the result is emitted together with that File.
        val targetFile = File(exportPathProvider.getBookmarksExportPath())
        targetFile.mkdirs()
        val exportResult = writer.exportBookmarks(targetFile.absolutePath)
        exportFinishedRelay.accept(exportResult to targetFile)
    }

    /**
     * Reflects the last background count, so it can be briefly stale after a folder is added or
     * removed.
     */
    fun isHasFolders() = foldersCount > 0


    class BookmarkEntityWrapper(val entity: BookmarkEntity?)
}
