/*
 * Migrates the `top_sites` table to a four-column layout (id, url, is_adult_site, created_at) and
 * adds an index on url. `migrate` looks the table up in sqlite_master. If the table exists,
 * `upgradeTable` runs; if not, `createTable` runs. `addIndexes` runs in both cases. The
 * `columnSql` map is filled in the constructor and shared by both upgrade steps, holding the DDL
 * for each missing column and for the index, keyed by name.
 */
package com.caltarex.suggestions.top_sites;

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

public final class TopSiteEntityMigration extends Migration {
  /**
   * Keys must match the names listed in upgradeTable and addIndexes, because each name left to add
   * is looked up here and its statement is passed straight to execSQL.
   */
  public final Map<String, String> columnSql = new HashMap<>(5);

  public TopSiteEntityMigration(int startVersion, int endVersion) {
    super(startVersion, endVersion);
    columnSql.put("id",
        "ALTER TABLE `top_sites` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
    columnSql.put("url",
        "ALTER TABLE `top_sites` ADD COLUMN `url` TEXT NOT NULL DEFAULT ''");
    columnSql.put("is_adult_site",
        "ALTER TABLE `top_sites` ADD COLUMN `is_adult_site` INTEGER NOT NULL DEFAULT 0");
    columnSql.put("created_at",
        "ALTER TABLE `top_sites` ADD COLUMN `created_at` INTEGER NOT NULL DEFAULT 0");
    columnSql.put("top_sites_url_idx",
        "CREATE INDEX IF NOT EXISTS `top_sites_url_idx` ON `top_sites`(`url`);");
  }

  public final void upgradeTable(@NonNull SupportSQLiteDatabase database) {
    Cursor cursor = database.query("pragma table_info(`top_sites`)");
    // Starts with every wanted column. After the matching loop it holds only the columns the table
    // lacks, while removedColumns keeps the table's columns that the layout does not have.
    // Example: a table with url and title ends with added = id, is_adult_site, created_at and
    // removed = title.
    List<String> addedColumns = new ArrayList<>(Arrays.asList("id","url","is_adult_site","created_at"));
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
      // ADD COLUMN leaves id at 0 on every row, so it is set to rowid right away, giving each row
      // a distinct value before a rebuild copies it into the primary key.
      if (columnName.equals("id")) {
        database.execSQL("UPDATE `top_sites` SET `id` = rowid");
      }
    }
    // Extra columns are removed by copying the wanted ones into a new table, dropping the old one
    // and renaming the copy. ifnull keeps the NOT NULL columns from rejecting old null values.
    if (!removedColumns.isEmpty()) {
      database.execSQL("CREATE TABLE `top_sites_11338350`(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL DEFAULT '', `is_adult_site` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL DEFAULT 0);");
      database.execSQL("INSERT INTO `top_sites_11338350`(`id`, `url`, `is_adult_site`, `created_at`) SELECT `id`, ifnull(`url`, ''), ifnull(`is_adult_site`, 0), ifnull(`created_at`, 0) FROM `top_sites`;");
      database.execSQL("DROP TABLE `top_sites`");
      database.execSQL("ALTER TABLE `top_sites_11338350` RENAME TO `top_sites`");
    }
  }

  public final void addIndexes(@NonNull SupportSQLiteDatabase database) {
    // Index 1 of each result row is the index name, which the matching loop below compares against
    // the wanted index.
    Cursor cursor = database.query("SELECT tbl_name, name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'top_sites'");
    List<String> addedIndices = new ArrayList<>(Arrays.asList("top_sites_url_idx"));
    List<String> removedIndices = new ArrayList<>();
    try {
      while (cursor.moveToNext()) {
        removedIndices.add(cursor.getString(1));
      }
    } finally {
      cursor.close();
    }
    for (Iterator<String> itor = addedIndices.iterator(); itor.hasNext(); ) {
      if (removedIndices.remove(itor.next())) {
        itor.remove();
      }
    }

    if (!addedIndices.isEmpty()) {
      for (String indexName : addedIndices) {
        database.execSQL(columnSql.get(indexName));
      }
    }
    // Every other index on the table is dropped, except SQLite's automatic constraint indexes,
    // which are skipped.
    for (String indexName : removedIndices) {
      if (indexName.startsWith("sqlite_autoindex")) {
        continue;
      }
      database.execSQL(String.format("DROP INDEX IF EXISTS %s", indexName));
    }
  }

  public final void createTable(@NonNull SupportSQLiteDatabase database) {
    database.execSQL("DROP TABLE IF EXISTS `top_sites`;");
    database.execSQL("CREATE TABLE IF NOT EXISTS `top_sites`(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL DEFAULT '', `is_adult_site` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL DEFAULT 0);");
  }

  @Override
  public final void migrate(@NonNull SupportSQLiteDatabase database) {
    // The cursor stays open until the upgrade or create step finishes, and the index step runs
    // only after it is closed.
    Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='top_sites';");
    try {
      if (cursor.moveToFirst()) {
        upgradeTable(database);
      } else {
        createTable(database);
      }
    } finally {
      cursor.close();
    }
    addIndexes(database);
  }
}
