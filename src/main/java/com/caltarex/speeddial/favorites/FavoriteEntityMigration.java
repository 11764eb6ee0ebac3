/*
 * Brings the speed_dial table to a fixed ten-column schema with a unique url index, whatever state
 * it is in before. migrate first checks sqlite_master for the table. If the table exists,
 * migrateSpeedDialTable adds any missing expected columns with ALTER TABLE, and it rebuilds the
 * table when unexpected columns remain. If the table is absent, createTable creates it. addIndexes
 * then removes duplicate urls, creates the unique index and drops other non-automatic indexes.
 * alterStatements is the map from a column or index name to the SQL that adds it, and both column
 * and index steps read from it.
 */
package com.caltarex.speeddial.favorites;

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

public final class FavoriteEntityMigration extends Migration {

    /**
     * Holds the ten column names plus the index name, so the capacity of 11 fits every entry. Each
     * name that migrateSpeedDialTable or addIndexes iterates must have an entry here.
     */
    public final Map<String, String> alterStatements = new HashMap<>(11);

    public FavoriteEntityMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
        // Added columns carry defaults so existing rows satisfy NOT NULL. id gets a plain 0
        // default because SQLite cannot add a PRIMARY KEY column with ALTER TABLE.
        alterStatements.put(
                "id",
                "ALTER TABLE `speed_dial` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0"
        );
        alterStatements.put(
                "icon_url",
                "ALTER TABLE `speed_dial` ADD COLUMN `icon_url` TEXT"
        );
        alterStatements.put(
                "icon_url_remote",
                "ALTER TABLE `speed_dial` ADD COLUMN `icon_url_remote` TEXT"
        );
        alterStatements.put(
                "url",
                "ALTER TABLE `speed_dial` ADD COLUMN `url` TEXT NOT NULL DEFAULT ''"
        );
        alterStatements.put(
                "title",
                "ALTER TABLE `speed_dial` ADD COLUMN `title` TEXT NOT NULL DEFAULT ''"
        );
        alterStatements.put(
                "advertise_key",
                "ALTER TABLE `speed_dial` ADD COLUMN `advertise_key` TEXT"
        );
        alterStatements.put(
                "placement_index",
                "ALTER TABLE `speed_dial` ADD COLUMN `placement_index` INTEGER NOT NULL DEFAULT 0"
        );
        alterStatements.put(
                "is_advertise",
                "ALTER TABLE `speed_dial` ADD COLUMN `is_advertise` INTEGER NOT NULL DEFAULT 0"
        );
        alterStatements.put(
                "is_folder",
                "ALTER TABLE `speed_dial` ADD COLUMN `is_folder` INTEGER NOT NULL DEFAULT 0"
        );
        alterStatements.put(
                "is_deleted",
                "ALTER TABLE `speed_dial` ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0"
        );
        // This entry is an index, not a column. addIndexes looks it up by name, and the unique
        // constraint is why rows with duplicate urls are deleted first.
        alterStatements.put(
                "index_speed_dial_url",
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_speed_dial_url` ON `speed_dial`(`url`);"
        );
    }

    public void migrateSpeedDialTable(@NonNull SupportSQLiteDatabase database) {
        final Cursor cursor = database.query("pragma table_info(`speed_dial`)");

        // This mutable copy lets the loop below strip names that already exist, leaving only the
        // columns to add.
        List<String> columns = new ArrayList<>(Arrays.asList(
                "id",
                "icon_url",
                "icon_url_remote",
                "url",
                "title",
                "advertise_key",
                "placement_index",
                "is_advertise",
                "is_folder",
                "is_deleted"
        ));
        List<String> existingColumns = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                existingColumns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }

        // Removes each expected name found in existingColumns from both lists. For example,
        // existing [id, url, foo] leaves the eight other expected names in columns and [foo] in
        // existingColumns.
        for (Iterator<String> it = columns.iterator(); it.hasNext(); ) {
            if (existingColumns.remove(it.next())) {
                it.remove();
            }
        }

        // Missing columns are added before any rebuild, so the INSERT ... SELECT below can name
        // every expected column of the old table.
        for (String columnName : columns) {
            String statement = alterStatements.get(columnName);
            database.execSQL(statement);
        }

        // Unknown columns left over: rebuild the table with the expected schema.
        if (!existingColumns.isEmpty()) {
            // The copy table gets the full expected schema, including the id primary key that
            // ALTER TABLE could not add. Only unexpected leftover columns lead here.
            database.execSQL(
                    "CREATE TABLE `speed_dial_11114703`("
                            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "`icon_url` TEXT, "
                            + "`icon_url_remote` TEXT, "
                            + "`url` TEXT NOT NULL DEFAULT '', "
                            + "`title` TEXT NOT NULL DEFAULT '', "
                            + "`advertise_key` TEXT, "
                            + "`placement_index` INTEGER NOT NULL DEFAULT 0, "
                            + "`is_advertise` INTEGER NOT NULL DEFAULT 0, "
                            + "`is_folder` INTEGER NOT NULL DEFAULT 0, "
                            + "`is_deleted` INTEGER NOT NULL DEFAULT 0"
                            + ");"
            );
            // If id was just added, every row holds the default 0, so NULL is selected and
            // AUTOINCREMENT assigns fresh ids. Otherwise the existing ids are kept. ifnull fills
            // the NOT NULL columns where old rows may hold nulls.
            database.execSQL(
                    "INSERT INTO `speed_dial_11114703`("
                            + "`id`, "
                            + "`icon_url`, "
                            + "`icon_url_remote`, "
                            + "`url`, "
                            + "`title`, "
                            + "`advertise_key`, "
                            + "`placement_index`, "
                            + "`is_advertise`, "
                            + "`is_folder`, "
                            + "`is_deleted`"
                            + ") SELECT "
                            + (columns.contains("id") ? "NULL, " : "`id`, ")
                            + "`icon_url`, "
                            + "`icon_url_remote`, "
                            + "ifnull(`url`, ''), "
                            + "ifnull(`title`, ''), "
                            + "`advertise_key`, "
                            + "ifnull(`placement_index`, 0), "
                            + "ifnull(`is_advertise`, 0), "
                            + "ifnull(`is_folder`, 0), "
                            + "ifnull(`is_deleted`, 0) "
                            + "FROM `speed_dial`;"
            );
            // Dropping the old table and renaming the copy swaps in the expected schema, which
            // discards the unexpected columns.
            database.execSQL("DROP TABLE `speed_dial`");
            database.execSQL("ALTER TABLE `speed_dial_11114703` RENAME TO `speed_dial`");
        }
    }

    /**
     * Ensures index_speed_dial_url exists and drops every other index on speed_dial except
     * SQLite's automatic ones.
     */
    public void addIndexes(@NonNull SupportSQLiteDatabase database) {
        // Column 1 of each result row is the index name.
        final Cursor cursor = database.query(
                "SELECT tbl_name, name "
                        + "FROM sqlite_master "
                        + "WHERE type = 'index' AND tbl_name = 'speed_dial'"
        );

        List<String> columns = new ArrayList<>(Arrays.asList("index_speed_dial_url"));
        List<String> existingColumns = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                existingColumns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }

        // Same filtering as for columns. Afterwards columns holds the url index if it is absent,
        // and existingColumns holds the other indexes present.
        for (Iterator<String> it = columns.iterator(); it.hasNext(); ) {
            if (existingColumns.remove(it.next())) {
                it.remove();
            }
        }

        if (!columns.isEmpty()) {
            // Keeps the lowest rowid per url and deletes the rest, so creating the unique index
            // does not hit duplicates. For example, rows 3, 7 and 9 sharing a url leave only row
            // 3.
            database.execSQL(
                    "DELETE FROM `speed_dial` WHERE rowid NOT IN "
                            + "(SELECT MIN(rowId) FROM `speed_dial` GROUP BY url)"
            );

            for (String index : columns) {
                String statement = alterStatements.get(index);
                database.execSQL(statement);
            }
        }

        // Delete obsolete indexes, keeping SQLite's automatic ones.
        for (String column : existingColumns) {
            // Automatic indexes back UNIQUE or PRIMARY KEY constraints, and SQLite refuses DROP
            // INDEX on them.
            if (column.startsWith("sqlite_autoindex")) {
                continue;
            }
            // IF EXISTS lets a repeated run pass over an index that is already gone.
            database.execSQL(String.format("DROP INDEX IF EXISTS %s", column));
        }
    }

    /**
     * migrate calls this only when sqlite_master lists no speed_dial table, so the DROP does
     * nothing on that path. The schema matches the one used in the rebuild.
     */
    public void createTable(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS `speed_dial`;");
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `speed_dial`("
                        + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`icon_url` TEXT, "
                        + "`icon_url_remote` TEXT, "
                        + "`url` TEXT NOT NULL DEFAULT '', "
                        + "`title` TEXT NOT NULL DEFAULT '', "
                        + "`advertise_key` TEXT, "
                        + "`placement_index` INTEGER NOT NULL DEFAULT 0, "
                        + "`is_advertise` INTEGER NOT NULL DEFAULT 0, "
                        + "`is_folder` INTEGER NOT NULL DEFAULT 0, "
                        + "`is_deleted` INTEGER NOT NULL DEFAULT 0"
                        + ");"
        );
    }

    /**
     * Room runs this when opening a database whose version moves from startVersion to endVersion.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // A row in this result means the table exists. An empty result makes moveToFirst return
        // false, which selects createTable.
        final Cursor tableCursor = database.query(
                "SELECT name "
                        + "FROM sqlite_master "
                        + "WHERE type='table' "
                        + "AND name='speed_dial';"
        );

        try {
            if (tableCursor.moveToFirst()) {
                migrateSpeedDialTable(database);
            } else {
                // Table does not exist.
                createTable(database);
            }
        } finally {
            tableCursor.close();
        }
        // Runs after either branch, once the table cursor is closed, so both a new table and an
        // upgraded table get the url index.
        addIndexes(database);
    }
}
