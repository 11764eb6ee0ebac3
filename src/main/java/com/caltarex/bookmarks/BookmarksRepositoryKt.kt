/*
 * Holds the limits embedded in the DAO's query strings and derives the next placement index from a
 * level's highest-indexed child. A null parent reads the root level.
 */
@file:JvmName("BookmarksRepositoryKt")

package com.caltarex.bookmarks

import com.caltarex.common.utils.IO
import kotlinx.coroutines.withContext

const val BOOKMARKS_AMOUNT_MAX = 5
const val BOOKMARKS_AMOUNT_PER_PAGE = 30

suspend fun BookmarksRepository.getNextPlacementIndex(parent: BookmarkEntity?): Long = withContext(IO) {
    (
        if (parent != null)
            findOneByParentOrderByPlacementindexDesc(parent.id)
        else
            findOneByParentIsNullOrderByPlacementindexDesc()
    ).nextPlacementIndex()
}
