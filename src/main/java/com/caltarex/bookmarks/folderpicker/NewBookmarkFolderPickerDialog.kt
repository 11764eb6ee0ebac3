/*
 * Shows a folder picker for a bookmark entity and, once a destination is chosen, moves the entity
 * there on the IO dispatcher and hands the result to the callback on the UI dispatcher. The picker
 * gets a root model wrapping a null entity and the entity being moved in its hidden-parent list.
 * An entity with no stored id is saved under the new parent. A stored entity gets a placement
 * index from the target's highest-placed child and is moved through the repository.
 */
package com.caltarex.bookmarks.folderpicker

import androidx.fragment.app.FragmentActivity
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.bookmarks.R
import com.caltarex.bookmarks.moveToParent
import com.caltarex.bookmarks.nextPlacementIndex
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.di.StringProvider
import com.caltarex.folderpicker.FolderChooserDialogFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewBookmarkFolderPickerDialog {
    companion object {
        fun showNewBookmarkFolderPickerDialog(
            activity: FragmentActivity,
            repository: BookmarksRepository,
            entity: BookmarkEntity,
            stringProvider: StringProvider,
            onMovedToFolder: ((movedEntity: BookmarkEntity) -> Unit)? = null
        ) {
            // Supplies the folder list the picker displays.
            val vm = BookmarkFoldersViewModel(repository, stringProvider)
            val parentHiddenList = listOf(
                BookmarkFolderModel(entity, entity.title, false)
            )
            // Picking the root model gives a null destination entity, which sends the move to the
            // root folder.
            FolderChooserDialogFragment.showFolderPickerDialog(
                activity,
                vm,
                BookmarkFolderModel(null, stringProvider.getString(R.string.bookmark_title), true),
                parentHiddenList,
                stringProvider.getString(R.string.bookmark_folder_add_here),
                stringProvider.getString(R.string.bookmark_title)
            ) { destinationFolderModel ->
                GlobalScope.launch(UI) {
                    try {
                        // Runs on IO; the returned entity carries the id assigned by save when the
                        // entity was new.
                        val savedEntity = moveEntityToParentAndSave(repository, entity, destinationFolderModel.entity)
                        withContext(UI) {
                            onMovedToFolder?.invoke(savedEntity)
                        }
                    } catch (e: Exception) {
                        // A failed save or move is only printed, so onMovedToFolder is not called.
                        e.printStackTrace()
                    }
                }
            }
        }

        private suspend fun moveEntityToParentAndSave(
            bookmarksRepository: BookmarksRepository,
            entity: BookmarkEntity,
            newParent: BookmarkEntity?
        ) = withContext(IO) {
            // Entity without a stored id yet: save it directly under the new parent
            if (entity.id <= 0) {
                val bookmarkEntity = entity.moveToParent(newParent?.id)
                // Writes the id returned by save back onto the entity, so the callback sees the
                // stored row's id.
                bookmarkEntity.id = bookmarksRepository.save(bookmarkEntity)
                return@withContext bookmarkEntity
            } else {
                entity.moveEntityToFolderWithPlacement(bookmarksRepository, newParent)
                return@withContext entity
            }
        }

        private suspend fun BookmarkEntity.moveEntityToFolderWithPlacement(
            bookmarksRepository: BookmarksRepository,
            folder: BookmarkEntity?
        ) {
            // Updates the in-memory entity first, so the object returned to the callback matches
            // the repository update below.
            parent = folder?.id
            placementIndex = bookmarksRepository.nextPlacementIndex(folder)
            if (folder != null) {
                bookmarksRepository.moveToFolder(folder.id, placementIndex, id)
            } else {
                bookmarksRepository.moveToRootFolderFolder(placementIndex, id)
            }
        }

        /**
         * Queries the target's child with the highest placement index, or the top-level entry when
         * folder is null, and derives the next free index from that result.
         */
        private suspend fun BookmarksRepository.nextPlacementIndex(folder: BookmarkEntity?): Long {
            return withContext(IO) {
                val children = if (folder != null) {
                    findOneByParentOrderByPlacementindexDesc(folder.id)
                } else {
                    findOneByParentIsNullOrderByPlacementindexDesc()
                }
                return@withContext children.nextPlacementIndex()
            }
        }
    }
}
