/*
 * Room migration for the speed_dial_news table, which must end with nine columns: plain_title,
 * url, img, img_big, source, date, title, category_id and id. migrate looks the table up in
 * sqlite_master and either creates it or hands it to upgradeExistingTable. That method adds each
 * expected column the table lacks. Only when the table also holds columns outside that list does
 * it copy the nine columns into a new table with id as autoincrementing primary key and swap it in
 * under the old name.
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

public final class NewsEntityMigration extends Migration {

  /**
   * Maps each expected column to the ALTER statement that adds it. img, img_big and source are the
   * only nullable columns, so only they are added without a default.
   */
  public final Map<String, String> addColumnSqlByName = new HashMap<>(9);

  public NewsEntityMigration(int startVersion, int endVersion) {
    super(startVersion, endVersion);
    addColumnSqlByName.put("plain_title", "ALTER TABLE `speed_dial_news` ADD COLUMN `plain_title` TEXT NOT NULL DEFAULT ''");
    addColumnSqlByName.put("url", "ALTER TABLE `speed_dial_news` ADD COLUMN `url` TEXT NOT NULL DEFAULT ''");
    addColumnSqlByName.put("img", "ALTER TABLE `speed_dial_news` ADD COLUMN `img` TEXT");
    addColumnSqlByName.put("img_big", "ALTER TABLE `speed_dial_news` ADD COLUMN `img_big` TEXT");
    addColumnSqlByName.put("source", "ALTER TABLE `speed_dial_news` ADD COLUMN `source` TEXT");
    addColumnSqlByName.put("date", "ALTER TABLE `speed_dial_news` ADD COLUMN `date` INTEGER NOT NULL DEFAULT 0");
    addColumnSqlByName.put("title", "ALTER TABLE `speed_dial_news` ADD COLUMN `title` TEXT NOT NULL DEFAULT ''");
    addColumnSqlByName.put("category_id", "ALTER TABLE `speed_dial_news` ADD COLUMN `category_id` TEXT NOT NULL DEFAULT ''");
    // An added id defaults to 0 for every existing row, so upgradeExistingTable then gives each row
    // its rowid to keep ids unique for the PRIMARY KEY in a rebuilt table.
    addColumnSqlByName.put("id", "ALTER TABLE `speed_dial_news` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
  }

  public final void upgradeExistingTable(@NonNull SupportSQLiteDatabase database) {
    Cursor cursor = database.query("pragma table_info(`speed_dial_news`)");
    List<String> columnsForAdd = new ArrayList<>(Arrays.asList("plain_title", "url", "img", "img_big", "source", "date", "title", "category_id", "id"));
    List<String> columnsForDelete = new ArrayList<>();
    try {
      while (cursor.moveToNext()) {
        columnsForDelete.add(cursor.getString(1));
      }
    } finally {
      cursor.close();
    }
    Iterator<String> it = columnsForAdd.iterator();
    while (it.hasNext()) {
      String column = it.next();
      if (columnsForDelete.remove(column)) {
        it.remove();
      }
    }
    // Adds missing columns in list order; when id is among them, its rowid update runs right after
    // that ALTER.
    for (String column : columnsForAdd) {
      database.execSQL(addColumnSqlByName.get(column));
      if (column.equals("id")) {
        database.execSQL("UPDATE `speed_dial_news` SET `id` = rowid");
      }
    }
    // Rebuilding happens only when leftover columns remain. A table that merely lacked columns
    // keeps its altered layout, with id as a plain INTEGER column.
    if (!columnsForDelete.isEmpty()) {
      database.execSQL("CREATE TABLE `speed_dial_news_14819115`(`plain_title` TEXT NOT NULL DEFAULT '', `url` TEXT NOT NULL DEFAULT '', `img` TEXT, `img_big` TEXT, `source` TEXT, `date` INTEGER NOT NULL DEFAULT 0, `title` TEXT NOT NULL DEFAULT '', `category_id` TEXT NOT NULL DEFAULT '', `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);");
      // ifnull turns NULLs in old rows into the defaults the NOT NULL target columns require; for
      // example, a null url is copied as an empty string. The three nullable columns and id are
      // copied unchanged.
      database.execSQL("INSERT INTO `speed_dial_news_14819115`(`plain_title`, `url`, `img`, `img_big`, `source`, `date`, `title`, `category_id`, `id`) SELECT ifnull(`plain_title`, ''), ifnull(`url`, ''), `img`, `img_big`, `source`, ifnull(`date`, 0), ifnull(`title`, ''), ifnull(`category_id`, ''), `id` FROM `speed_dial_news`;");
      database.execSQL("DROP TABLE `speed_dial_news`");
      database.execSQL("ALTER TABLE `speed_dial_news_14819115` RENAME TO `speed_dial_news`");
    }
  }

  public final void createTable(@NonNull SupportSQLiteDatabase database) {
    database.execSQL("DROP TABLE IF EXISTS `speed_dial_news`;");
    database.execSQL("CREATE TABLE IF NOT EXISTS `speed_dial_news`(`plain_title` TEXT NOT NULL DEFAULT '', `url` TEXT NOT NULL DEFAULT '', `img` TEXT, `img_big` TEXT, `source` TEXT, `date` INTEGER NOT NULL DEFAULT 0, `title` TEXT NOT NULL DEFAULT '', `category_id` TEXT NOT NULL DEFAULT '', `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);");
  }

  @Override
  public final void migrate(@NonNull SupportSQLiteDatabase database) {
    Cursor cursor = database
        .query("SELECT name FROM sqlite_master WHERE type='table' AND name='speed_dial_news';");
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
