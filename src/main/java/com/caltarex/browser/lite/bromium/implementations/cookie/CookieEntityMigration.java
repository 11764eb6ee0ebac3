/*
 * Reconciles the `cookies` table with a fixed four-column schema in a Room migration: migrate
 * creates the table when absent or syncs its columns, then always runs addIndexes. The
 * columnMigrations map holds the ALTER TABLE and CREATE INDEX statements used by both steps. A
 * missing `id` is never added by ALTER; instead the table is rebuilt and each row's rowid becomes
 * its id. Before a missing index is created, duplicate rows are deleted so the unique index can be
 * built.
 */
package com.caltarex.browser.lite.bromium.implementations.cookie;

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

public final class CookieEntityMigration extends Migration {
    /**
     * Keys are column and index names; each name listed in syncColumns or addIndexes needs a
     * statement here.
     */
    public final Map<String, String> columnMigrations = new HashMap<>(6);

    public CookieEntityMigration(int startVersion,
                                 int endVersion) {
        super(startVersion, endVersion);
        columnMigrations.put("id", "ALTER TABLE `cookies` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
        columnMigrations.put("name", "ALTER TABLE `cookies` ADD COLUMN `name` TEXT NOT NULL DEFAULT ''");
        columnMigrations.put("value", "ALTER TABLE `cookies` ADD COLUMN `value` TEXT");
        columnMigrations.put("is_private", "ALTER TABLE `cookies` ADD COLUMN `is_private` INTEGER NOT NULL DEFAULT 0");
        columnMigrations.put("index_cookies_name_is_private", "CREATE UNIQUE INDEX IF NOT EXISTS `index_cookies_name_is_private` ON `cookies`(`name`, `is_private`);");
        columnMigrations.put("index_cookies_is_private", "CREATE INDEX IF NOT EXISTS `index_cookies_is_private` ON `cookies`(`is_private`);");
    }

    public final void syncColumns(@NonNull SupportSQLiteDatabase database) {
        final String getColumnsQuery = "pragma table_info(`cookies`)";
        Cursor cursor = database.query(getColumnsQuery);

        final List<String> newColumns = new ArrayList<>(Arrays.asList("id", "name", "value", "is_private"));
        final List<String> currentColumns = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                currentColumns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }

        // Leaves newColumns as the missing expected columns and currentColumns as the unexpected
        // ones; a table with only name and value gives newColumns id and is_private and an empty
        // currentColumns.
        final Iterator<String> intersectionIterator = newColumns.iterator();
        while (intersectionIterator.hasNext()) {
            if (currentColumns.remove(intersectionIterator.next())) {
                intersectionIterator.remove();
            }
        }

        // create missing columns; a missing `id` is filled from rowid by the rebuild below
        final boolean missingId = newColumns.remove("id");
        // Continuing that example, only is_private is added here, with default 0, since id was
        // already taken out of the list.
        for (String column : newColumns) {
            database.execSQL(columnMigrations.get(column));
        }

        // if table lacks `id` or has extra columns, recreate it and populate data
        if (missingId || !currentColumns.isEmpty()) {

            // Removes extra columns by rebuilding the table and keeps `id` values (rowids when `id`
            // is missing), so row identity is preserved.
            database.execSQL("CREATE TABLE " + "`cookies_3569764`(" + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "`name` TEXT NOT NULL DEFAULT '', " + "`value` TEXT, " + "`is_private` INTEGER NOT NULL DEFAULT 0);");

            // rowid is read when `id` is missing; ifnull maps NULLs in the old name and is_private
            // columns to the NOT NULL defaults. Columns not listed are not copied, so their data
            // is lost.
            database.execSQL("INSERT INTO `cookies_3569764`(" + "`id`, " + "`name`, " + "`value`, " + "`is_private`) " + "SELECT " + (missingId ? "rowid" : "`id`") + ", " + "ifnull(`name`, ''), " + "`value`, " + "ifnull(`is_private`, 0) " + "FROM `cookies`;");

            database.execSQL("DROP TABLE `cookies`");

            database.execSQL("ALTER TABLE `cookies_3569764` RENAME TO `cookies`");
        }
    }

    public final void addIndexes(@NonNull SupportSQLiteDatabase database) {
        final String getExistingIndicesQuery = "SELECT tbl_name, name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'cookies'";
        Cursor cursor = database.query(getExistingIndicesQuery);

        final List<String> newIndices = new ArrayList<>(Arrays.asList("index_cookies_name_is_private", "index_cookies_is_private"));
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

        // The delete keeps the row with the smallest rowid for each name and is_private pair, so
        // rows 3 and 7 both holding name sid with is_private 0 leave only row 3; it runs whenever
        // either index is missing.
        if (!newIndices.isEmpty()) {
            // remove duplicate rows so the unique index can be created
            database.execSQL("DELETE FROM `cookies` WHERE rowid NOT IN (SELECT MIN(rowId) FROM `cookies` GROUP BY name, is_private)");

            // create missing indices
            for (String index : newIndices) {
                database.execSQL(columnMigrations.get(index));
            }
        }

        // remove extra indices
        for (String index : currentIndices) {
            // sqlite_autoindex indexes back table constraints and cannot be dropped with DROP
            // INDEX, so they are skipped.
            if (index.startsWith("sqlite_autoindex")) {
                continue;
            }
            database.execSQL(String.format("DROP INDEX IF EXISTS %s", index));
        }
    }

    public final void createTable(@NonNull SupportSQLiteDatabase database) {
        // From migrate this runs only when no `cookies` table exists.
        database.execSQL("DROP TABLE IF EXISTS `cookies`;");
        database.execSQL("CREATE TABLE IF NOT EXISTS `cookies`(" + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "`name` TEXT NOT NULL DEFAULT '', " + "`value` TEXT, " + "`is_private` INTEGER NOT NULL DEFAULT 0);");
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase database) {
        Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='cookies';");

        try {
            // moveToFirst succeeds only if sqlite_master lists a table named `cookies`.
            if (cursor.moveToFirst()) {
                syncColumns(database);
            } else {
                createTable(database);
            }
        } finally {
            cursor.close();
        }

        // Neither branch creates the indexes, and a rebuild in syncColumns drops the old table's
        // indexes, so this step is needed after both.
        addIndexes(database);
    }
}
