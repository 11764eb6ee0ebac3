/*
 * Brings an existing or absent `bookmarks` table to one fixed schema during a Room migration.
 * migrate checks whether the table exists, then either reconciles its columns in place with
 * syncColumns or creates it fresh with createTable, and in both cases finishes with addIndexes.
 * The columnMigrations map, filled in the constructor, is shared by both steps and holds the SQL
 * for each missing column and each missing index. Column and index reconciliation both split names
 * into missing and extra lists, then add what is missing and remove what is extra.
 */
package com.caltarex.bookmarks;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BookmarkEntityMigration extends Migration {

    /**
     * Keyed by column or index name: column keys give ALTER TABLE statements and index keys give
     * CREATE INDEX statements, so every name in the expected lists of syncColumns and addIndexes
     * needs an entry here.
     */
    public final Map<String, String> columnMigrations = new HashMap<>(10);

    public BookmarkEntityMigration(int startVersion,
                                   int endVersion) {
        super(startVersion, endVersion);
        columnMigrations.put("title", "ALTER TABLE `bookmarks` ADD COLUMN `title` TEXT NOT NULL DEFAULT ''");
        columnMigrations.put("url", "ALTER TABLE `bookmarks` ADD COLUMN `url` TEXT NOT NULL DEFAULT ''");
        columnMigrations.put("icon", "ALTER TABLE `bookmarks` ADD COLUMN `icon` TEXT");
        columnMigrations.put("created_at", "ALTER TABLE `bookmarks` ADD COLUMN `created_at` INTEGER NOT NULL DEFAULT 0");
        columnMigrations.put("is_folder", "ALTER TABLE `bookmarks` ADD COLUMN `is_folder` INTEGER NOT NULL DEFAULT 0");
        columnMigrations.put("parent", "ALTER TABLE `bookmarks` ADD COLUMN `parent` INTEGER");
        columnMigrations.put("placement_index", "ALTER TABLE `bookmarks` ADD COLUMN `placement_index` INTEGER NOT NULL DEFAULT 0");
        columnMigrations.put("id", "ALTER TABLE `bookmarks` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
        columnMigrations.put("bookmark_parent_index", "CREATE INDEX IF NOT EXISTS `bookmark_parent_index` ON `bookmarks`(`parent`);");
        columnMigrations.put("bookmark_folder_index", "CREATE INDEX IF NOT EXISTS `bookmark_folder_index` ON `bookmarks`(`is_folder`);");
    }

    public final void syncColumns(@NonNull SupportSQLiteDatabase database) {
        final String getColumnsQuery = "pragma table_info(`bookmarks`)";
        Cursor cursor = database.query(getColumnsQuery);

        final List<String> newColumns = new ArrayList<>(Arrays.asList("title", "url", "icon", "created_at", "is_folder", "parent", "placement_index", "id"));
        final List<String> currentColumns = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                currentColumns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }

        // After this loop newColumns holds only expected columns the table lacks, and
        // currentColumns holds only columns the table has that the schema does not; a table with
        // title, url and legacy leaves newColumns as icon through id and currentColumns as legacy.
        final Iterator<String> intersectionIterator = newColumns.iterator();
        while (intersectionIterator.hasNext()) {
            if (currentColumns.remove(intersectionIterator.next())) {
                intersectionIterator.remove();
            }
        }

        // create missing columns
        for (String column : newColumns) {
            database.execSQL(columnMigrations.get(column));
            // The added `id` is 0 in every row, so it is set to rowid to give each row a distinct
            // value before the rebuild below copies it into the primary key column, where repeated
            // zeros would collide.
            if (column.equals("id")) {
                database.execSQL("UPDATE `bookmarks` SET `id` = rowid");
            }
        }

        // if table has extra columns or lacks the parent foreign key, recreate it and populate data
        if (!currentColumns.isEmpty() || !hasParentForeignKey(database)) {

            // Only the eight known columns are copied into the new table, so data in extra columns
            // is dropped; ifnull turns NULLs in old columns into the defaults the new NOT NULL
            // columns require.
            database.execSQL("CREATE TABLE " + "`bookmarks_8379989`(" + "`title` TEXT NOT NULL DEFAULT '', " + "`url` TEXT NOT NULL DEFAULT '', " + "`icon` TEXT, " + "`created_at` INTEGER NOT NULL DEFAULT 0, " + "`is_folder` INTEGER NOT NULL DEFAULT 0, " + "`parent` INTEGER, " + "`placement_index` INTEGER NOT NULL DEFAULT 0, " + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "FOREIGN KEY(`parent`) REFERENCES `bookmarks`(`id`) ON UPDATE CASCADE ON DELETE CASCADE);");

            database.execSQL("INSERT INTO `bookmarks_8379989`(" + "`title`, " + "`url`, " + "`icon`, " + "`created_at`, " + "`is_folder`, " + "`parent`, " + "`placement_index`, " + "`id`) " + "SELECT ifnull(`title`, ''), " + "ifnull(`url`, ''), " + "`icon`, " + "ifnull(`created_at`, 0), " + "ifnull(`is_folder`, 0), " + "`parent`, " + "ifnull(`placement_index`, 0), " + "`id` " + "FROM `bookmarks`;");

            // The old table is dropped before the rename so that the name `bookmarks` is free.
            database.execSQL("DROP TABLE `bookmarks`");

            database.execSQL("ALTER TABLE `bookmarks_8379989` RENAME TO `bookmarks`");
        }
    }

    public final boolean hasParentForeignKey(@NonNull SupportSQLiteDatabase database) {
        Cursor cursor = database.query("pragma foreign_key_list(`bookmarks`)");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public final void addIndexes(@NonNull SupportSQLiteDatabase database) {
        // Column 1 of each result row is the index name.
        final String getExistingIndicesQuery = "SELECT tbl_name, name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'bookmarks'";
        Cursor cursor = database.query(getExistingIndicesQuery);

        final List<String> newIndices = new ArrayList<>(Arrays.asList("bookmark_parent_index", "bookmark_folder_index"));
        final List<String> currentIndices = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                currentIndices.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }

        final Iterator<String> intersectionIterator = newIndices.iterator();
        while (intersectionIterator.hasNext()) {
            if (currentIndices.remove(intersectionIterator.next())) {
                intersectionIterator.remove();
            }
        }

        if (!newIndices.isEmpty()) {
            // create missing indices
            for (String index : newIndices) {
                // Each index name maps to a CREATE INDEX IF NOT EXISTS statement, so running one
                // for an index that already exists does nothing.
                database.execSQL(columnMigrations.get(index));
            }
        }

        // remove extra indices
        for (String index : currentIndices) {
            // Indexes named sqlite_autoindex are made by SQLite for UNIQUE and PRIMARY KEY
            // constraints and cannot be removed with DROP INDEX, so they are kept.
            if (index.startsWith("sqlite_autoindex")) {
                continue;
            }
            database.execSQL(String.format("DROP INDEX IF EXISTS %s", index));
        }
    }

    public final void createTable(@NonNull SupportSQLiteDatabase database) {
        // From migrate this is reached only when no `bookmarks` table was found, so in that path
        // the drop removes nothing.
        database.execSQL("DROP TABLE IF EXISTS `bookmarks`;");
        database.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks`(" + "`title` TEXT NOT NULL DEFAULT '', " + "`url` TEXT NOT NULL DEFAULT '', " + "`icon` TEXT, " + "`created_at` INTEGER NOT NULL DEFAULT 0, " + "`is_folder` INTEGER NOT NULL DEFAULT 0, " + "`parent` INTEGER, " + "`placement_index` INTEGER NOT NULL DEFAULT 0, " + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "FOREIGN KEY(`parent`) REFERENCES `bookmarks`(`id`) ON UPDATE CASCADE ON DELETE CASCADE);");
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase database) {
        // A row comes back only when a table named `bookmarks` exists.
        Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='bookmarks';");

        try {
            if (cursor.moveToFirst()) {
                syncColumns(database);
            } else {
                createTable(database);
            }
        } finally {
            cursor.close();
        }

        // Runs after either branch because neither createTable nor syncColumns creates the two
        // indexes, and a rebuild in syncColumns drops the old table together with its indexes.
        addIndexes(database);
    }
}
