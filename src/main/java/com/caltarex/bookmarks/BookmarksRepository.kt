/*
 * Room DAO over the bookmarks table, where rows form a tree through the nullable parent column
 * (null means root level) and siblings are ordered by placement_index, highest first. Lookups find
 * folders, duplicate urls or titles within a parent, search hits and paged listings. Updates move
 * a row to another parent or give it a new index.
 */
package com.caltarex.bookmarks

import androidx.annotation.VisibleForTesting
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface BookmarksRepository {
    /**
     * Counts folders at every level, not only under one parent.
     */
    @Query("SELECT COUNT(id) FROM bookmarks WHERE is_folder = 1")
    fun countByIsfolderTrue(): Long

    /**
     * Never matches root rows, because SQL `=` against NULL is never true; root listings use the
     * IS NULL variants.
     */
    @Query("SELECT COUNT(id) FROM bookmarks WHERE parent = :parent")
    fun countByParent(parent: Long): Long

    @Query("DELETE FROM bookmarks WHERE id = :id")
    fun delete(id: Long)

    /**
     * Marked for tests only, since it empties the whole table.
     */
    @Query("DELETE FROM bookmarks")
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    fun deleteAll()

    /**
     * is_folder = 0 skips folders; returns the first match or null.
     */
    @Query("SELECT * FROM bookmarks WHERE url = :url AND is_folder = 0 AND parent = :parent LIMIT 1")
    fun findBookmarkByUrlAndParent(url: String, parent: Long): BookmarkEntity?

    @Query("SELECT * FROM bookmarks WHERE id = :id")
    fun findById(id: Long): BookmarkEntity

    @Query("SELECT * FROM bookmarks WHERE parent = :parent AND is_folder = 1 ORDER BY placement_index DESC")
    fun findByParentAndIsfolderTrueOrderByPlacementindexDesc(parent: Long): List<BookmarkEntity>

    @Query("SELECT * FROM bookmarks WHERE parent IS NULL AND is_folder = 1 ORDER BY placement_index DESC")
    fun findByParentIsNullAndIsfolderTrueOrderByPlacementindexDesc(): List<BookmarkEntity>

    /**
     * Wildcards must be inside the arguments, such as "%news%"; folders can match too, and results
     * are capped at BOOKMARKS_AMOUNT_MAX, 5 rows.
     */
    @Query("SELECT * FROM bookmarks WHERE title LIKE :titleQuery OR url LIKE :urlQuery ORDER BY placement_index DESC LIMIT $BOOKMARKS_AMOUNT_MAX")
    fun findByQuery(titleQuery: String, urlQuery: String): List<BookmarkEntity>

    @Query("SELECT * FROM bookmarks WHERE title = :name AND is_folder = 1 AND parent = :parent LIMIT 1")
    fun findFolderByNameAndParent(name: String, parent: Long): BookmarkEntity?

    @Query("SELECT * FROM bookmarks WHERE parent IS NULL ORDER BY placement_index DESC LIMIT 1")
    fun findOneByParentIsNullOrderByPlacementindexDesc(): BookmarkEntity?

    @Query("SELECT * FROM bookmarks WHERE parent = :parent ORDER BY placement_index DESC LIMIT 1")
    fun findOneByParentOrderByPlacementindexDesc(parent: Long): BookmarkEntity?

    @Query("SELECT * FROM bookmarks WHERE parent IS NULL ORDER BY placement_index DESC LIMIT $BOOKMARKS_AMOUNT_PER_PAGE OFFSET :offset")
    fun findTop30ByParentIsNullOrderByPlacementindexDescOffset(offset: Int): List<BookmarkEntity>

    /**
     * offset counts rows, so page 2 of BOOKMARKS_AMOUNT_PER_PAGE (30) uses offset 60.
     */
    @Query("SELECT * FROM bookmarks WHERE parent = :bookmarkId ORDER BY placement_index DESC LIMIT $BOOKMARKS_AMOUNT_PER_PAGE OFFSET :offset")
    fun findTop30ByParentOrderByPlacementindexDescOffset(bookmarkId: Long, offset: Int): List<BookmarkEntity>

    /**
     * Lists every row regardless of parent.
     */
    @Query("SELECT * FROM bookmarks ORDER BY placement_index DESC LIMIT $BOOKMARKS_AMOUNT_PER_PAGE OFFSET :offset")
    fun findTop30OrderByPlacementindexDescOffset(offset: Int): List<BookmarkEntity>

    @Query("SELECT * FROM bookmarks WHERE url = :url AND is_folder = 0 AND parent IS NULL LIMIT 1")
    fun findTopLevelBookmarkByUrl(url: String): BookmarkEntity?

    @Query("SELECT * FROM bookmarks WHERE title = :name AND is_folder = 1 AND parent IS NULL LIMIT 1")
    fun findTopLevelFolderByName(name: String): BookmarkEntity?

    @Query("UPDATE bookmarks SET parent = :parent, placement_index = :placementIndex WHERE id = :id")
    fun moveToFolder(parent: Long, placementIndex: Long, id: Long)

    /**
     * Setting parent to NULL places the row at root level.
     */
    @Query("UPDATE bookmarks SET parent = NULL, placement_index = :placementIndex WHERE id = :id")
    fun moveToRootFolderFolder(placementIndex: Long, id: Long)

    /**
     * Returns the new row id.
     */
    @Insert
    fun save(
        bookmarkEntity: BookmarkEntity
    ): Long

    @Insert
    fun save(bookmarkEntity: Collection<BookmarkEntity>)

    /**
     * All three columns are overwritten, so a null icon clears it.
     */
    @Query("UPDATE bookmarks SET title = :title, url = :url, icon = :icon WHERE id = :id")
    fun updateBookmark(title: String, url: String, icon: String?, id: Long)

    @Query("UPDATE bookmarks SET placement_index = :placementIndex WHERE id = :id")
    fun updatePosition(placementIndex: Long, id: Long)

}
