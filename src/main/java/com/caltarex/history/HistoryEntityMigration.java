/*
 * Room migration that brings the histories table to one fixed schema whatever state it is in.
 * migrate checks sqlite_master: an existing table goes through migrateExistingTable, which adds
 * missing columns and then rebuilds the table by copying into a new one, while an absent table is
 * created from scratch. addIndexes runs afterwards in both cases. Both repair steps compare what
 * the database reports against fixed name lists and look up the statement for each missing name in
 * columnSqlByName, so every listed name needs a key there.
 */
package com.caltarex.history;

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

public final class HistoryEntityMigration extends Migration {
    /**
     * Holds ALTER TABLE statements keyed by column name and CREATE INDEX statements keyed by index
     * name, so columns and indexes share one lookup.
     */
    public final Map<String, String> columnSqlByName = new HashMap<>(10);

    public HistoryEntityMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
        columnSqlByName.put("title", "ALTER TABLE `histories` ADD COLUMN `title` TEXT");
        columnSqlByName.put("url", "ALTER TABLE `histories` ADD COLUMN `url` TEXT");
        columnSqlByName.put("host_name", "ALTER TABLE `histories` ADD COLUMN `host_name` TEXT");
        columnSqlByName.put("visit_count", "ALTER TABLE `histories` ADD COLUMN `visit_count` INTEGER NOT NULL DEFAULT 0");
        columnSqlByName.put("is_hided", "ALTER TABLE `histories` ADD COLUMN `is_hided` INTEGER NOT NULL DEFAULT 0");
        columnSqlByName.put("created_at", "ALTER TABLE `histories` ADD COLUMN `created_at` INTEGER NOT NULL DEFAULT 0");
        columnSqlByName.put("id", "ALTER TABLE `histories` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
        columnSqlByName.put("histories_url_idx", "CREATE INDEX IF NOT EXISTS `histories_url_idx` ON `histories`(`url`);");
        columnSqlByName.put("histories_created_at_idx", "CREATE INDEX IF NOT EXISTS `histories_created_at_idx` ON `histories`(`created_at`);");
        columnSqlByName.put("index_histories_host_name", "CREATE INDEX IF NOT EXISTS `index_histories_host_name` ON `histories`(`host_name`);");
    }

    public final void migrateExistingTable(@NonNull SupportSQLiteDatabase database) {
        Cursor cursor = database.query(
                "pragma table_info(`histories`)"
        );
        // Starts as every expected column; after the loop below it holds only the ones the table
        // lacks.
        List<String> unique = new ArrayList<>(Arrays.asList(
                "title",
                "url",
                "host_name",
                "visit_count",
                "is_hided",
                "created_at",
                "id"
        ));
        List<String> rest = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rest.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        Iterator<String> columnIterator = unique.iterator();
        while (columnIterator.hasNext()) {
            String column = columnIterator.next();
            // For a table with title, url and id, unique ends as host_name, visit_count, is_hided
            // and created_at, and rest keeps any extra columns, which the rebuild does not copy.
            if (rest.remove(column)) {
                columnIterator.remove();
            }
        }

        // Missing columns are added before any rebuild so the copy below can select every expected
        // column.
        // A table without an id column takes its row ids as ids so the copy keeps them unique.
        String idSource = unique.contains("id") ? "rowid" : "`id`";
        for (String sql : unique) {
            database.execSQL(columnSqlByName.get(sql));
        }

        // Rebuild the table with the expected columns and constraints only
        database.execSQL("CREATE TABLE `histories_16666174`(`title` TEXT, `url` TEXT, `host_name` TEXT, `visit_count` INTEGER NOT NULL DEFAULT 0, `is_hided` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL DEFAULT 0, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);");
        // ifnull turns NULLs in the old columns into 0 because the new columns are NOT NULL and
        // such a row would make the insert fail.
        database.execSQL("INSERT INTO `histories_16666174`(`title`, `url`, `host_name`, `visit_count`, `is_hided`, `created_at`, `id`) SELECT `title`, `url`, `host_name`, ifnull(`visit_count`, 0), ifnull(`is_hided`, 0), ifnull(`created_at`, 0), " + idSource + " FROM `histories`;");
        // Dropping the old table also drops its indexes, so addIndexes creates them again
        // afterwards.
        database.execSQL("DROP TABLE `histories`");
        database.execSQL("ALTER TABLE `histories_16666174` RENAME TO `histories`");
    }

    public final void addIndexes(@NonNull SupportSQLiteDatabase database) {
        // Lists every index on histories, including the ones SQLite creates automatically.
        Cursor cursor = database.query("SELECT tbl_name, name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'histories'");
        List<String> unique = new ArrayList<>(Arrays.asList(
                "histories_url_idx",
                "histories_created_at_idx",
                "index_histories_host_name"
        ));
        List<String> rest = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rest.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }

        Iterator<String> indexIterator = unique.iterator();
        while (indexIterator.hasNext()) {
            String index = indexIterator.next();
            // With histories_url_idx and old_idx present, unique becomes the other two expected
            // indexes, which are created, and rest keeps old_idx, which is dropped.
            if (rest.remove(index)) {
                indexIterator.remove();
            }
        }
        if (!unique.isEmpty()) {
            for (String index : unique) {
                database.execSQL(columnSqlByName.get(index));
            }
        }
        for (String index : rest) {
            // Automatic indexes belong to table constraints and cannot be removed with DROP INDEX,
            // so they are left in place.
            if (index.startsWith("sqlite_autoindex")) continue;
            database.execSQL(String.format("DROP INDEX IF EXISTS %s", index));
        }
    }

    public final void createTable(@NonNull SupportSQLiteDatabase database) {
        // Only reached when migrate found no histories table, so the drop normally has nothing to
        // remove.
        database.execSQL("DROP TABLE IF EXISTS `histories`;");
        database.execSQL("CREATE TABLE IF NOT EXISTS `histories`(`title` TEXT, `url` TEXT, `host_name` TEXT, `visit_count` INTEGER NOT NULL DEFAULT 0, `is_hided` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL DEFAULT 0, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);");
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase database) {
        Cursor mainCursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='histories';");
        try {
            if (mainCursor.moveToFirst()) {
                migrateExistingTable(database);
            } else {
                createTable(database);
            }
        } finally {
            mainCursor.close();
        }
        // Runs after either branch, so a rebuilt table and a newly created one both end with the
        // three expected indexes and no others apart from automatic ones.
        addIndexes(database);
    }
}
