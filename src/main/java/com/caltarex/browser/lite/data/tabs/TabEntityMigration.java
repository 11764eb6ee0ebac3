/*
 * Brings the `tabs` SQLite table to one fixed ten-column layout with a single required index, as a
 * Room migration step. migrate looks up the table in sqlite_master. If it exists,
 * migrateTableSchema reconciles its columns; if not, createTable builds it from scratch. In both
 * cases addIndexes then runs. The column and index steps take their SQL from the shared
 * columnDefinitions map, keyed by name, so every name in the required lists needs a matching entry
 * there.
 */
package com.caltarex.browser.lite.data.tabs;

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

public final class TabEntityMigration extends Migration {

	/**
	 * Holds eleven statements keyed by name: ten ADD COLUMN statements, one per required column,
	 * and one CREATE INDEX for `index_tabs_is_private`; migrateTableSchema and addIndexes look
	 * entries up by the missing name.
	 */
	public final Map<String, String> columnDefinitions = new HashMap<>(11);

	public TabEntityMigration(int startVersion, int endVersion) {
		super(startVersion, endVersion);

		// SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, which is
		// why each integer column carries DEFAULT 0.
		columnDefinitions.put("id", "ALTER TABLE `tabs` ADD COLUMN `id` INTEGER NOT NULL DEFAULT 0");
		columnDefinitions.put("title", "ALTER TABLE `tabs` ADD COLUMN `title` TEXT");
		columnDefinitions.put("url", "ALTER TABLE `tabs` ADD COLUMN `url` TEXT");
		columnDefinitions.put("is_popup", "ALTER TABLE `tabs` ADD COLUMN `is_popup` INTEGER NOT NULL DEFAULT 0");
		columnDefinitions.put("is_private", "ALTER TABLE `tabs` ADD COLUMN `is_private` INTEGER NOT NULL DEFAULT 0");
		columnDefinitions.put("suspended_title", "ALTER TABLE `tabs` ADD COLUMN `suspended_title` TEXT");
		columnDefinitions.put("suspended_url", "ALTER TABLE `tabs` ADD COLUMN `suspended_url` TEXT");
		columnDefinitions.put("themeColor", "ALTER TABLE `tabs` ADD COLUMN `themeColor` INTEGER NOT NULL DEFAULT 0");
		columnDefinitions.put("userAgentType", "ALTER TABLE `tabs` ADD COLUMN `userAgentType` INTEGER NOT NULL DEFAULT 0");
		columnDefinitions.put("placementIndex", "ALTER TABLE `tabs` ADD COLUMN `placementIndex` INTEGER NOT NULL DEFAULT 0");
		columnDefinitions.put("index_tabs_is_private", "CREATE INDEX IF NOT EXISTS `index_tabs_is_private` ON `tabs`(`is_private`);");
	}

	/**
	 * Diffs the live columns against the required ten, adds each absent one, and rebuilds the
	 * table only when extra columns remain.
	 */
	public final void migrateTableSchema(@NonNull SupportSQLiteDatabase database) {

		Cursor cursor = database.query("pragma table_info(`tabs`)");

		List<String> requiredColumns = new ArrayList<>(Arrays.asList("id", "title", "url", "is_popup", "is_private", "suspended_title", "suspended_url", "themeColor", "userAgentType", "placementIndex"));

		// Step #1: Given a List of columns.
		// Remove all of these columns from requiredColumns List
		// Remove all columns that exist in the table from internalColumns List

		List<String> internalColumns = new ArrayList<>();

		try {
			while (cursor.moveToNext()) {
				internalColumns.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}

		// Removing each match from both lists leaves requiredColumns holding only absent columns
		// and internalColumns holding only extra ones; e.g. live columns id, title, url, old_col
		// leave seven required names and internalColumns = [old_col].
		for (final Iterator<String> requiredColumnsIterator = requiredColumns.iterator(); requiredColumnsIterator.hasNext(); ) {
			String requiredColumnName = requiredColumnsIterator.next();
			if (internalColumns.remove(requiredColumnName)) {
				requiredColumnsIterator.remove();
			}
		}

		// Step #2: Treat each column missing in the internal table as a new column

		for (String newColumn : requiredColumns) {
			String alterTableStatement = columnDefinitions.get(newColumn);
			database.execSQL(alterTableStatement);
			// An added id column starts at 0 in every row, so copying rowid gives each row a
			// distinct id before any rebuild makes id the primary key.
			if (newColumn.equals("id")) {
				database.execSQL("UPDATE `tabs` SET `id` = rowid");
			}
		}

		// Step #3: Treat each column existing in the internal table but not in a List as a legacy column.
		// Require internal table migration

		if (!internalColumns.isEmpty()) {

			// Extra columns are removed by copying the ten kept columns into a new table, dropping
			// the old one and renaming the new one into place.
			String createMigrationTableStatement = "CREATE TABLE `tabs_3106906`(`id` INTEGER PRIMARY KEY NOT NULL, `title` TEXT, `url` TEXT, `is_popup` INTEGER NOT NULL DEFAULT 0, `is_private` INTEGER NOT NULL DEFAULT 0, `suspended_title` TEXT, `suspended_url` TEXT, `themeColor` INTEGER NOT NULL DEFAULT 0, `userAgentType` INTEGER NOT NULL DEFAULT 0, `placementIndex` INTEGER NOT NULL DEFAULT 0);";

			database.execSQL(createMigrationTableStatement);

			String insertColumnsWithoutObsolete = "`id`, `title`, `url`, `is_popup`, `is_private`, `suspended_title`, `suspended_url`, `themeColor`, `userAgentType`, `placementIndex`";
			// Step 2 has already added any absent column, so all ten names exist for the SELECT;
			// ifnull turns NULLs into 0 for the NOT NULL target columns.
			String insertTableStatement = "INSERT INTO `tabs_3106906`(" + insertColumnsWithoutObsolete + ") SELECT `id`, `title`, `url`, ifnull(`is_popup`, 0), ifnull(`is_private`, 0), `suspended_title`, `suspended_url`, ifnull(`themeColor`, 0), ifnull(`userAgentType`, 0), ifnull(`placementIndex`, 0) FROM `tabs`;";

			database.execSQL(insertTableStatement);

			String dropTableStatement = "DROP TABLE `tabs`";

			database.execSQL(dropTableStatement);

			String alterTableRename = "ALTER TABLE `tabs_3106906` RENAME TO `tabs`";

			database.execSQL(alterTableRename);
		}
	}

	/**
	 * Makes the table's named indexes match requiredIndices: creates absent ones from
	 * columnDefinitions and drops every other one, except SQLite's automatic indexes.
	 */
	public final void addIndexes(@NonNull SupportSQLiteDatabase database) {

		String SELECT_INDICES_NAMES_BY_TABLE_NAME_STATEMENT = "SELECT tbl_name, name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'tabs'";

		Cursor cursor = database.query(SELECT_INDICES_NAMES_BY_TABLE_NAME_STATEMENT);

		List<String> requiredIndices = new ArrayList<>(Arrays.asList("index_tabs_is_private"));

		// Step #1: Remove all internal indices that exist in the requiredIndices List.
		// Remove all indices that exist in the table from requiredIndices List.

		List<String> internalIndices = new ArrayList<>();

		try {
			while (cursor.moveToNext()) {
				// Column 1 of the sqlite_master query is the index name.
				internalIndices.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}

		for (final Iterator<String> requiredIndicesIterator = requiredIndices.iterator(); requiredIndicesIterator.hasNext(); ) {
			String requiredIndexName = requiredIndicesIterator.next();
			if (internalIndices.remove(requiredIndexName)) {
				requiredIndicesIterator.remove();
			}
		}

		// Step #2: Create each required index that is missing in the table.

		if (!requiredIndices.isEmpty()) {
			for (String newIndex : requiredIndices) {
				String alterTableStatement = columnDefinitions.get(newIndex);
				database.execSQL(alterTableStatement);
			}
		}

		// Step #3: Remove each internal index that has not explicitly been declared as a required.

		for (String internalIndex : internalIndices) {

			// Automatic indexes back PRIMARY KEY or UNIQUE constraints, and SQLite refuses DROP
			// INDEX on them, so they are left alone.
			if (internalIndex.startsWith("sqlite_autoindex")) {
				continue;
			}

			String DROP_INDEX_BY_NAME_STATEMENT = String.format("DROP INDEX IF EXISTS %s", internalIndex);
			database.execSQL(DROP_INDEX_BY_NAME_STATEMENT);
		}
	}

	/**
	 * Only reached when migrate finds no `tabs` table; it creates no index, because addIndexes
	 * runs afterwards.
	 */
	public final void createTable(@NonNull SupportSQLiteDatabase database) {
		String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS `tabs`;";
		String CREATE_TABLE_STATEMENT = "CREATE TABLE IF NOT EXISTS `tabs`(`id` INTEGER PRIMARY KEY NOT NULL, `title` TEXT, `url` TEXT, `is_popup` INTEGER NOT NULL DEFAULT 0, `is_private` INTEGER NOT NULL DEFAULT 0, `suspended_title` TEXT, `suspended_url` TEXT, `themeColor` INTEGER NOT NULL DEFAULT 0, `userAgentType` INTEGER NOT NULL DEFAULT 0, `placementIndex` INTEGER NOT NULL DEFAULT 0);";
		database.execSQL(DROP_TABLE_STATEMENT);
		database.execSQL(CREATE_TABLE_STATEMENT);
	}

	/**
	 * The query returns a row only when a table named `tabs` exists; that choice of branch,
	 * followed by the unconditional addIndexes call, is the whole migration.
	 */
	@Override
	public final void migrate(@NonNull SupportSQLiteDatabase database) {

		String DOES_TABLE_EXIST_STATEMENT = "SELECT name FROM sqlite_master WHERE type='table' AND name='tabs';";

		Cursor cursor = database.query(DOES_TABLE_EXIST_STATEMENT);

		try {
			if (cursor.moveToFirst()) {
				// Table exists.
				migrateTableSchema(database);
			} else {
				// Table does not exist.
				createTable(database);
			}
		} finally {
			cursor.close();
		}

		// Migrate database indices

		addIndexes(database);
	}

}
