/*
 * Room migration that brings the news_categories table to four columns: id, title, enabled and
 * position. migrate looks the table up in sqlite_master and creates it outright when it is
 * missing. Otherwise upgradeExistingTable adds any absent columns through ALTER statements. If the
 * table also holds other columns, it is rebuilt into a copy with id as primary key, and only the
 * four columns are copied across.
 */
package com.caltarex.news.data;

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

public final class CategoryEntityMigration extends Migration {

  /**
   * Holds one ALTER statement per expected column, looked up by name in upgradeExistingTable. Each
   * NOT NULL column carries a default because SQLite refuses to add a NOT NULL column without one.
   */
  public final Map<String, String> addColumnSqlByName = new HashMap<>(4);

  public CategoryEntityMigration(int startVersion, int endVersion) {
    super(startVersion, endVersion);
    addColumnSqlByName.put("id", "ALTER TABLE `news_categories` ADD COLUMN `id` TEXT NOT NULL DEFAULT ''");
    addColumnSqlByName.put("title", "ALTER TABLE `news_categories` ADD COLUMN `title` TEXT NOT NULL DEFAULT ''");
    addColumnSqlByName.put("enabled", "ALTER TABLE `news_categories` ADD COLUMN `enabled` INTEGER NOT NULL DEFAULT 0");
    addColumnSqlByName.put("position", "ALTER TABLE `news_categories` ADD COLUMN `position` INTEGER NOT NULL DEFAULT 0");
  }

  public final void upgradeExistingTable(@NonNull SupportSQLiteDatabase database) {
    Cursor cursor = database.query("pragma table_info(`news_categories`)");
    List<String> columnsForAdd = new ArrayList<>(Arrays.asList("id", "title", "enabled", "position"));
    List<String> columnsForDelete = new ArrayList<>();
    try {
      while (cursor.moveToNext()) {
        columnsForDelete.add(cursor.getString(1));
      }
    } finally {
      cursor.close();
    }
    // Strikes each present column from both lists. Example: existing columns id, title and extra
    // leave columnsForAdd as enabled, position and columnsForDelete as extra.
    Iterator<String> it = columnsForAdd.iterator();
    while (it.hasNext()) {
      String column = it.next();
      if (columnsForDelete.remove(column)) {
        it.remove();
      }
    }
    for (String column : columnsForAdd) {
      database.execSQL(addColumnSqlByName.get(column));
      if (column.equals("id")) {
        database.execSQL("UPDATE `news_categories` SET `id` = rowid");
      }
    }
    // Columns still left here are unknown ones. The rebuild's SELECT reads all four expected
    // columns, which is why the adds above must run first.
    if (!columnsForDelete.isEmpty()) {
      database.execSQL("CREATE TABLE `news_categories_6690010`(`id` TEXT PRIMARY KEY NOT NULL, `title` TEXT NOT NULL DEFAULT '', `enabled` INTEGER NOT NULL DEFAULT 0, `position` INTEGER NOT NULL DEFAULT 0);");
      database.execSQL("INSERT INTO `news_categories_6690010`(`id`, `title`, `enabled`, `position`) SELECT `id`, ifnull(`title`, ''), ifnull(`enabled`, 0), ifnull(`position`, 0) FROM `news_categories`;");
      database.execSQL("DROP TABLE `news_categories`");
      database.execSQL("ALTER TABLE `news_categories_6690010` RENAME TO `news_categories`");
    }
  }

  public final void createTable(@NonNull SupportSQLiteDatabase database) {
    database.execSQL("DROP TABLE IF EXISTS `news_categories`;");
    database.execSQL("CREATE TABLE IF NOT EXISTS `news_categories`(`id` TEXT PRIMARY KEY NOT NULL, `title` TEXT NOT NULL DEFAULT '', `enabled` INTEGER NOT NULL DEFAULT 0, `position` INTEGER NOT NULL DEFAULT 0);");
  }

  @Override
  public final void migrate(@NonNull SupportSQLiteDatabase database) {
    Cursor cursor = database
        .query("SELECT name FROM sqlite_master WHERE type='table' AND name='news_categories';");
    try {
      boolean tableExists = cursor.moveToFirst();
      if (tableExists) {
        upgradeExistingTable(database);
      } else {
        createTable(database);
      }
    } finally {
      cursor.close();
    }
  }
}
