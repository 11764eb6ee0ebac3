package com.caltarex.speeddial.headerview.tiles.models;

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

public final class TileEntityMigration extends Migration {
    /**
     * Keyed by column name; each value adds that column with the same type and default as the
     * rebuilt schema, and every name in upgradeTilesTable's list has an entry here.
     */
    public final Map<String, String> columnDefinitions;

    public TileEntityMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
        columnDefinitions = new HashMap<>(5);
        columnDefinitions.put("id", "ALTER TABLE `tiles` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
        columnDefinitions.put("url", "ALTER TABLE `tiles` ADD COLUMN `url` TEXT NOT NULL DEFAULT ''");
        columnDefinitions.put("type", "ALTER TABLE `tiles` ADD COLUMN `type` TEXT NOT NULL DEFAULT ''");
        columnDefinitions.put("img", "ALTER TABLE `tiles` ADD COLUMN `img` TEXT");
        columnDefinitions.put("is_modal", "ALTER TABLE `tiles` ADD COLUMN `is_modal` INTEGER NOT NULL DEFAULT 0");
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase database) {
        // A row comes back only when a table named exactly `tiles` exists.
        Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='tiles';");
        try {
            if (cursor.moveToFirst()) {
                // The table exists
                upgradeTilesTable(database);
            } else {
                // The table does not exist, create it with the new schema
                createTable(database);
            }
        } finally {
            cursor.close();
        }
    }

    public final void upgradeTilesTable(@NonNull SupportSQLiteDatabase database) {
        Cursor cursor = database.query("pragma table_info(`tiles`)");
        List<String> allColumns = new ArrayList<String>(Arrays.asList("id", "url", "type", "img", "is_modal"));
        // After the loop below, allColumns holds expected columns the table lacks and
        // columnsToRemove holds table columns outside the expected set; e.g. a table with id, url,
        // type and extra leaves allColumns = [img, is_modal] and columnsToRemove = [extra].
        List<String> columnsToRemove = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // The second column ('name') contains the column name.
                columnsToRemove.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        for(Iterator<String> iter = allColumns.iterator(); iter.hasNext(); ) {
            // A name found in both lists is dropped from both, because it already exists and is
            // wanted; Iterator.remove avoids the ConcurrentModificationException that removing
            // straight from allColumns mid-loop would raise.
            if (columnsToRemove.remove(iter.next())) {
                iter.remove();
            }
        }
        // Missing columns are added first, so the copy below can read all five names from the old
        // table.
        for (String columnToAdd: allColumns) {
            database.execSQL(columnDefinitions.get(columnToAdd));
        }
        // With no extra columns there is no rebuild, and the existing column definitions, apart
        // from the ones just added, stay as they were.
        if (!columnsToRemove.isEmpty()) {
            database.execSQL("CREATE TABLE `tiles_11100557`(`id` INTEGER PRIMARY KEY NOT NULL, `url` TEXT NOT NULL DEFAULT '', `type` TEXT NOT NULL DEFAULT '', `img` TEXT, `is_modal` INTEGER NOT NULL DEFAULT 0);");
            // ifnull maps old NULLs to the defaults, since the new columns are NOT NULL; a NULL
            // `id` becomes a new rowid via INTEGER PRIMARY KEY, as does an `id` just added above.
            String idSource = allColumns.contains("id") ? "NULL" : "`id`";
            database.execSQL("INSERT INTO `tiles_11100557`(`id`, `url`, `type`, `img`, `is_modal`) SELECT " + idSource + ", ifnull(`url`, ''), ifnull(`type`, ''), `img`, ifnull(`is_modal`, 0) FROM `tiles`;");
            // The old table is dropped only after its rows are copied, and the rename gives the
            // new table the `tiles` name.
            database.execSQL("DROP TABLE `tiles`");
            database.execSQL("ALTER TABLE `tiles_11100557` RENAME TO `tiles`");
        }
    }

    public final void createTable(@NonNull SupportSQLiteDatabase database) {
        // IF EXISTS makes this a no-op when migrate found no table.
        database.execSQL("DROP TABLE IF EXISTS `tiles`;");
        database.execSQL("CREATE TABLE IF NOT EXISTS `tiles`(`id` INTEGER PRIMARY KEY NOT NULL, `url` TEXT NOT NULL DEFAULT '', `type` TEXT NOT NULL DEFAULT '', `img` TEXT, `is_modal` INTEGER NOT NULL DEFAULT 0);");
    }

}
