/*
 * Migrates the `trending_searches` table to two columns, id and trendingQuery. `migrate` looks the
 * table up in sqlite_master, calling `upgradeTable` if it exists and `createTable` otherwise. The
 * constructor fills `columnSql` with the ADD COLUMN statement for each wanted column, keyed by
 * name, for upgradeTable to run.
 */
package com.caltarex.suggestions.trending;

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

public final class TrendingSearchEntityMigration extends Migration {
  public final Map<String, String> columnSql = new HashMap<>(2);

  public TrendingSearchEntityMigration(int startVersion, int endVersion) {
    super(startVersion, endVersion);
    columnSql.put("id",
        "ALTER TABLE `trending_searches` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
    columnSql.put("trendingQuery",
        "ALTER TABLE `trending_searches` ADD COLUMN `trendingQuery` TEXT NOT NULL DEFAULT ''");
  }

  public final void upgradeTable(@NonNull SupportSQLiteDatabase database) {
    Cursor cursor = database.query("pragma table_info(`trending_searches`)");
    // After the matching loop, this list keeps only the wanted columns the table lacks, and
    // removedColumns keeps the table's columns outside the layout. Example: a table with
    // trendingQuery and score gives added = id and removed = score.
    List<String> addedColumns = new ArrayList<>(Arrays.asList("id","trendingQuery"));
    List<String> removedColumns = new ArrayList<>();
    try {
      while (cursor.moveToNext()) {
        removedColumns.add(cursor.getString(1));
      }
    } finally {
      cursor.close();
    }
    for (Iterator<String> itor = addedColumns.iterator(); itor.hasNext(); ) {
      if (removedColumns.remove(itor.next())) {
        itor.remove();
      }
    }

    for (String columnName : addedColumns) {
      database.execSQL(columnSql.get(columnName));
    }
    // This runs after all columns are added. ADD COLUMN left id at 0 on every row, and rowid gives
    // each row a distinct value before a rebuild copies it into the primary key.
    if (addedColumns.contains("id")) {
      database.execSQL("UPDATE `trending_searches` SET `id` = rowid");
    }
    // Extra columns are removed by copying into a new table, dropping the old one and renaming the
    // copy. ifnull keeps the NOT NULL column from rejecting old null values.
    if (!removedColumns.isEmpty()) {
      database.execSQL("CREATE TABLE `trending_searches_19584248`(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trendingQuery` TEXT NOT NULL DEFAULT '');");
      database.execSQL("INSERT INTO `trending_searches_19584248`(`id`, `trendingQuery`) SELECT `id`, ifnull(`trendingQuery`, '') FROM `trending_searches`;");
      database.execSQL("DROP TABLE `trending_searches`");
      database.execSQL("ALTER TABLE `trending_searches_19584248` RENAME TO `trending_searches`");
    }
  }

  public final void createTable(@NonNull SupportSQLiteDatabase database) {
    database.execSQL("DROP TABLE IF EXISTS `trending_searches`;");
    database.execSQL("CREATE TABLE IF NOT EXISTS `trending_searches`(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trendingQuery` TEXT NOT NULL DEFAULT '');");
  }

  @Override
  public final void migrate(@NonNull SupportSQLiteDatabase database) {
    // The cursor stays open until upgradeTable or createTable returns and is closed in finally.
    Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='trending_searches';");
    try {
      if (cursor.moveToFirst()) {
        upgradeTable(database);
      } else {
        createTable(database);
      }
    } finally {
      cursor.close();
    }
  }
}
