package com.caltarex.privacysetttings.data;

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

public final class TrustedWebsiteEntityMigration extends Migration {
  /**
   * Maps each expected column to the ALTER statement that adds it; the lookup in migrateColumns
   * needs an entry for every name in the expected list.
   */
  public final Map<String, String> addColumnSqls = new HashMap<>(1);

  public TrustedWebsiteEntityMigration(int from, int to) {
    super(from, to);
    addColumnSqls.put("host", "ALTER TABLE `trusted_websites` ADD COLUMN `host` TEXT NOT NULL DEFAULT ''");
  }

  public final void migrateColumns(@NonNull SupportSQLiteDatabase db) {
    final Cursor cursor = db.query("pragma table_info(`trusted_websites`)");
    final List<String> expected = new ArrayList<>(Arrays.asList("host"));
    final List<String> found = new ArrayList<String>();
    try {
      while (cursor.moveToNext()) {
        // Index 1 of each table_info row holds the column name.
        final String name = cursor.getString(1);
        found.add(name);
      }
    } finally {
      cursor.close();
    }
    final Iterator<String> expectedColumnsIterator = expected.iterator();
    while (expectedColumnsIterator.hasNext()) {
      final String expectedColumn = expectedColumnsIterator.next();
      // A column found in both lists is removed from both, so afterwards expected holds the
      // columns to add and found holds the extra ones. Example: columns host and note leave
      // expected empty and found as [note], so nothing is added but the table is rebuilt.
      final boolean removed = found.remove(expectedColumn);
      if (removed) {
        expectedColumnsIterator.remove();
      }
    }
    for (String columnName : expected) {
      final String sql = addColumnSqls.get(columnName);
      db.execSQL(sql);
    }
    // Columns not in the schema remain: rebuild the table with only the known ones
    if (!found.isEmpty()) {
      // Rebuilding copies only host; rows repeating a host already copied are skipped so the
      // primary key holds.
      db.execSQL("CREATE TABLE `trusted_websites_4938742`(`host` TEXT PRIMARY KEY NOT NULL);");
      db.execSQL("INSERT OR IGNORE INTO `trusted_websites_4938742`(`host`) SELECT `host` FROM `trusted_websites`;");
      db.execSQL("DROP TABLE `trusted_websites`");
      db.execSQL("ALTER TABLE `trusted_websites_4938742` RENAME TO `trusted_websites`");
    }
  }

  public final void createTable(@NonNull SupportSQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS `trusted_websites`;");
    db.execSQL("CREATE TABLE IF NOT EXISTS `trusted_websites`(`host` TEXT PRIMARY KEY NOT NULL);");
  }

  @Override
  public final void migrate(@NonNull SupportSQLiteDatabase db) {
    final Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='trusted_websites';");
    try {
      if (cursor.moveToFirst()) {
        migrateColumns(db);
      } else {
        createTable(db);
      }
    } finally {
      cursor.close();
    }
  }
}
