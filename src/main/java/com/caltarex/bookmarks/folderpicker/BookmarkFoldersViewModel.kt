/*
 * Feeds a folder chooser with bookmark folders, querying the repository on the IO context and
 * publishing results to currentFolderLiveData on the UI context. loadFolderContents sets
 * currentFolder and then builds its children through loadFolderModels. loadFolderModels drops
 * excluded items and flags which children have pickable subfolders. navigateUp looks up the parent
 * by id and reloads. Every coroutine runs under one Job, which is cancelled in onCleared.
 */
package com.caltarex.bookmarks.folderpicker

import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.bookmarks.R
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.di.StringProvider
import com.caltarex.folderpicker.AbstractFolderChooserViewModel
import com.caltarex.folderpicker.data.CurrentFolderInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class BookmarkFoldersViewModel(
	private val repository: BookmarksRepository,
	private val stringProvider: StringProvider,
) : AbstractFolderChooserViewModel<BookmarkFolderModel>(), CoroutineScope {

	/**
	 * Parent of every coroutine launched here, so cancelling it in onCleared stops pending loads.
	 */
	private val job = Job()
	override val coroutineContext: CoroutineContext
		get() = job + UI

	val ioContext: CoroutineContext
		get() = job + IO
	val uiContext: CoroutineContext
		get() = job + UI

	override fun onCleared() {
		super.onCleared()
		job.cancel()
	}

	suspend fun loadFolderModels(parent: BookmarkEntity?): List<BookmarkFolderModel> {
		return loadChildEntities(parent)
			.asSequence()
			.filter { item ->
				excludedItems.none { item.id == it.entity?.id }
			}
			.map { childItem ->
				BookmarkFolderModel(
					entity = childItem,
					title = childItem.title,
					hasSubfolders = childItem.hasNonExcludedChildren()
				)
			}
			.toList()
	}

	/**
	 * A null parent means the root level. Each returned child gets its parent set to the given
	 * parent's id, or null at the root.
	 */
	suspend fun loadChildEntities(parent: BookmarkEntity?): List<BookmarkEntity> = withContext(ioContext) {
		if (parent != null) {
			repository.findByParentAndIsfolderTrueOrderByPlacementindexDesc(parent.id)
		} else {
			repository.findByParentIsNullAndIsfolderTrueOrderByPlacementindexDesc()
		}
	}.onEach { item: BookmarkEntity ->
		item.parent = parent?.id
	}

	override fun navigateUp() {
		launch(ioContext) {
			val parent = currentFolder.parent?.let { repository.findById(it.toLong()) }
			// With no parent the chooser is at the root, titled with the bookmark_title string and
			// always marked as having subfolders.
			val parentTitle = parent?.title ?: stringProvider.getString(R.string.bookmark_title)

			loadFolderContents(BookmarkFolderModel(
				entity = parent,
				title = parentTitle,
				hasSubfolders = if (parent != null) {
					parent.hasNonExcludedChildren()
				} else true
			))
		}
	}

	override fun loadFolderContents(folder: BookmarkFolderModel) {
		launch(uiContext) {
			currentFolder = folder
			val folderModels = withContext(ioContext) {
				loadFolderModels(folder.entity)
			}
			// A newer load replaces currentFolder, so this stale result is dropped. The check uses
			// instance identity, not equality.
			if (currentFolder !== folder) return@launch
			currentFolderLiveData.value = CurrentFolderInfo(
				folder = currentFolder,
				_folderContents = folderModels,
				canNavigateUp = currentFolder.entity != null,
				canChooseCurrentDestination = true
			)
		}
	}

	// True if this folder has at least one subfolder that is not excluded from picking.
	fun BookmarkEntity.hasNonExcludedChildren(): Boolean {
		val excludedItemsIds = excludedItems.mapNotNull { it.entity?.id }
		// For example, with children 4 and 7 and item 4 excluded, child 7 makes this true.
		return repository.findByParentAndIsfolderTrueOrderByPlacementindexDesc(id).any {
			it.id !in excludedItemsIds
		}
	}
}
