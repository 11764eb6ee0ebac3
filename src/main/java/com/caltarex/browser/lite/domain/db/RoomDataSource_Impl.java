/*
 * Defines the app's Room database: the SQLite schema of eleven tables, how it is created, opened,
 * migrated and checked, and lazily built repository objects over it. createOpenHelper wraps a
 * RoomOpenHelper delegate in a SupportSQLiteOpenHelper, so the schema callbacks run only when the
 * database is first opened. On open, foreign keys are switched on and the invalidation tracker is
 * started, using the same eleven table names that createInvalidationTracker lists. clearAllTables
 * empties every table in one transaction and then compacts the file. Each repository accessor
 * builds its instance once, under a lock on this object, and hands back that same instance
 * afterwards.
 */
package com.caltarex.browser.lite.domain.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.caltarex.bookmarks.BookmarksRepository;
import com.caltarex.bookmarks.BookmarksRepository_Impl;
import com.caltarex.browser.lite.domain.CookieRepository;
import com.caltarex.browser.lite.domain.CookieRepository_Impl;
import com.caltarex.browser.lite.domain.TabsRepository;
import com.caltarex.browser.lite.domain.TabsRepository_Impl;
import com.caltarex.history.HistoryRepository;
import com.caltarex.history.HistoryRepository_Impl;
import com.caltarex.news.provider.CategoriesRepository;
import com.caltarex.news.provider.CategoriesRepository_Impl;
import com.caltarex.news.provider.NewsRepository;
import com.caltarex.news.provider.NewsRepository_Impl;
import com.caltarex.privacysetttings.repository.TrustedWebsitesRepository;
import com.caltarex.privacysetttings.repository.TrustedWebsitesRepository_Impl;
import com.caltarex.speeddial.favorites.FavoriteRepository;
import com.caltarex.speeddial.favorites.FavoriteRepository_Impl;
import com.caltarex.speeddial.headerview.tiles.service.TilesRepository;
import com.caltarex.speeddial.headerview.tiles.service.TilesRepository_Impl;
import com.caltarex.suggestions.top_sites.TopSiteRepository;
import com.caltarex.suggestions.top_sites.TopSiteRepository_Impl;
import com.caltarex.suggestions.trending.TrendingSearchesRepository;
import com.caltarex.suggestions.trending.TrendingSearchesRepository_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Supplies the open helper, invalidation tracker, table clearing and the eleven repository
 * accessors that RoomDataSource declares. The eleven table names appear in five places: create,
 * drop, validate, the invalidation tracker and clearAllTables. A table added to one list must be
 * added to all five.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDataSource_Impl extends RoomDataSource {
  // Cached repository. It stays null until historyDao first runs. volatile lets the unlocked null
  // check in the accessor see an instance that another thread published inside the synchronized
  // block. The ten fields below follow the same rule for their own accessors.
  public volatile HistoryRepository historyRepository;

  public volatile CategoriesRepository categoriesRepository;

  public volatile NewsRepository newsRepository;

  public volatile BookmarksRepository bookmarksRepository;

  public volatile FavoriteRepository favoriteRepository;

  public volatile TabsRepository tabsRepository;

  public volatile TilesRepository tilesRepository;

  public volatile TrendingSearchesRepository trendingSearchesRepository;

  public volatile TopSiteRepository topSiteRepository;

  public volatile CookieRepository cookieRepository;

  public volatile TrustedWebsitesRepository trustedWebsitesRepository;

  // Builds the helper but does not open the database. The delegate's callbacks run later, on the
  // first readable or writable access through the returned helper.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the schema version. RoomOpenHelper compares it with the version stored in the file
    // to choose between createAllTables on a fresh file and the configured migrations on an older
    // one. The two strings passed after the delegate are the identity hashes checked on open. The
    // first must equal the value written into room_master_table below, or opening fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Runs only for a new database file. The tables use IF NOT EXISTS, but the CREATE INDEX
      // statements do not, so SQLite raises an error if an index of that name already exists. The
      // method therefore expects a file without this schema.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullable columns here (title, url, host_name) match the notNull=false entries in
        // validateMigration. id is declared last but is still the AUTOINCREMENT primary key, so
        // SQLite keeps it in sqlite_sequence and never reuses a value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `histories` (`title` TEXT, `url` TEXT, `host_name` TEXT, `visit_count` INTEGER NOT NULL, `is_hided` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE  INDEX `histories_url_idx` ON `histories` (`url`)");
        _db.execSQL("CREATE  INDEX `histories_created_at_idx` ON `histories` (`created_at`)");
        _db.execSQL("CREATE  INDEX `index_histories_host_name` ON `histories` (`host_name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `speed_dial_news` (`plain_title` TEXT NOT NULL, `url` TEXT NOT NULL, `img` TEXT, `img_big` TEXT, `source` TEXT, `date` INTEGER NOT NULL, `title` TEXT NOT NULL, `category_id` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `news_categories` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`title` TEXT NOT NULL, `url` TEXT NOT NULL, `icon` TEXT, `created_at` INTEGER NOT NULL, `is_folder` INTEGER NOT NULL, `parent` INTEGER, `placement_index` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`parent`) REFERENCES `bookmarks`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `bookmark_parent_index` ON `bookmarks` (`parent`)");
        _db.execSQL("CREATE  INDEX `bookmark_folder_index` ON `bookmarks` (`is_folder`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `speed_dial` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon_url` TEXT, `icon_url_remote` TEXT, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `advertise_key` TEXT, `placement_index` INTEGER NOT NULL, `is_advertise` INTEGER NOT NULL, `is_folder` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL)");
        // The unique index allows only one speed_dial row per url. Inserting a second row with the
        // same url is a constraint conflict, which the inserting code must handle.
        _db.execSQL("CREATE UNIQUE INDEX `index_speed_dial_url` ON `speed_dial` (`url`)");
        // Unlike most tables, tabs.id has no AUTOINCREMENT, so each row's id comes from the caller
        // rather than from SQLite. Some column names here are camelCase (themeColor,
        // userAgentType, placementIndex), and validateMigration expects them spelled exactly that
        // way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tabs` (`id` INTEGER NOT NULL, `title` TEXT, `url` TEXT, `is_popup` INTEGER NOT NULL, `is_private` INTEGER NOT NULL, `suspended_title` TEXT, `suspended_url` TEXT, `themeColor` INTEGER NOT NULL, `userAgentType` INTEGER NOT NULL, `placementIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE  INDEX `index_tabs_is_private` ON `tabs` (`is_private`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tiles` (`id` INTEGER NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL, `img` TEXT, `is_modal` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trending_searches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trendingQuery` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `top_sites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `is_adult_site` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `top_sites_url_idx` ON `top_sites` (`url`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cookies` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` TEXT, `is_private` INTEGER NOT NULL)");
        // The uniqueness key is the pair (name, is_private), not name alone. A cookie name can
        // exist once with is_private 0 and once with is_private 1, but not twice with the same
        // flag.
        _db.execSQL("CREATE UNIQUE INDEX `index_cookies_name_is_private` ON `cookies` (`name`, `is_private`)");
        _db.execSQL("CREATE  INDEX `index_cookies_is_private` ON `cookies` (`is_private`)");
        // host itself is the TEXT primary key, so each host appears at most once and there is no
        // numeric id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trusted_websites` (`host` TEXT NOT NULL, PRIMARY KEY(`host`))");
        // room_master_table holds the identity hash of this schema in a single fixed row. INSERT
        // OR REPLACE overwrites that row instead of adding a second one. Room reads it back on
        // each open to detect a file whose schema differs from this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ef0e44a422381289b763b70a6952b15c')");
      }

      // Drops the eleven data tables but leaves room_master_table in place. After a drop,
      // createAllTables must run again before any repository is used, and its INSERT OR REPLACE
      // refreshes the stored hash.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `histories`");
        _db.execSQL("DROP TABLE IF EXISTS `speed_dial_news`");
        _db.execSQL("DROP TABLE IF EXISTS `news_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        _db.execSQL("DROP TABLE IF EXISTS `speed_dial`");
        _db.execSQL("DROP TABLE IF EXISTS `tabs`");
        _db.execSQL("DROP TABLE IF EXISTS `tiles`");
        _db.execSQL("DROP TABLE IF EXISTS `trending_searches`");
        _db.execSQL("DROP TABLE IF EXISTS `top_sites`");
        _db.execSQL("DROP TABLE IF EXISTS `cookies`");
        _db.execSQL("DROP TABLE IF EXISTS `trusted_websites`");
      }

      // Called after createAllTables on a new file. It passes the database to each registered
      // RoomDatabase callback in registration order. mCallbacks may be null when none were
      // configured, hence the guard.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters here. mDatabase is assigned first so anything the later steps trigger
      // can reach the open connection. Foreign keys are enabled before any callback runs. The
      // invalidation tracker is set up before callbacks, so a callback that writes data is already
      // tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite starts each connection with foreign-key enforcement off. Without this line the
        // CASCADE rules on bookmarks.parent would not fire, and deleting a folder would leave
        // orphaned children.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. It removes Room's full-text-search sync triggers so
      // migrations can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to happen after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations. For each table in turn it builds the expected TableInfo (columns,
      // foreign keys, indices), reads the actual one from the file with TableInfo.read, and
      // compares the two with equals. The first mismatch throws IllegalStateException with both
      // descriptions, so tables after it are not checked. The Column arguments are name, type,
      // notNull and primary-key position. For example, histories.id is ("INTEGER", true, 1): the
      // non-null first key column.
      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // The initial capacity, 7, matches the seven histories columns declared in
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsHistories = new HashMap<String, TableInfo.Column>(7);
        _columnsHistories.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsHistories.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsHistories.put("host_name", new TableInfo.Column("host_name", "TEXT", false, 0));
        _columnsHistories.put("visit_count", new TableInfo.Column("visit_count", "INTEGER", true, 0));
        _columnsHistories.put("is_hided", new TableInfo.Column("is_hided", "INTEGER", true, 0));
        _columnsHistories.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        _columnsHistories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // An empty set means the migrated histories table must have no foreign keys either. A
        // migration that adds one would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistories = new HashSet<TableInfo.ForeignKey>(0);
        // The three expected indices must match the created ones by name, uniqueness and column
        // list. For example, renaming histories_url_idx in a migration without changing it here
        // fails validation.
        final HashSet<TableInfo.Index> _indicesHistories = new HashSet<TableInfo.Index>(3);
        _indicesHistories.add(new TableInfo.Index("histories_url_idx", false, Arrays.asList("url")));
        _indicesHistories.add(new TableInfo.Index("histories_created_at_idx", false, Arrays.asList("created_at")));
        _indicesHistories.add(new TableInfo.Index("index_histories_host_name", false, Arrays.asList("host_name")));
        final TableInfo _infoHistories = new TableInfo("histories", _columnsHistories, _foreignKeysHistories, _indicesHistories);
        final TableInfo _existingHistories = TableInfo.read(_db, "histories");
        // Because the exception message contains both the expected and the found TableInfo, a
        // failing migration shows exactly which column, key or index differs.
        if (! _infoHistories.equals(_existingHistories)) {
          throw new IllegalStateException("Migration didn't properly handle histories(com.caltarex.history.HistoryEntity).\n"
                  + " Expected:\n" + _infoHistories + "\n"
                  + " Found:\n" + _existingHistories);
        }
        // Nine columns. The notNull flags here must match createAllTables: plain_title, url, date,
        // title and category_id are NOT NULL, and img, img_big and source may be null.
        final HashMap<String, TableInfo.Column> _columnsSpeedDialNews = new HashMap<String, TableInfo.Column>(9);
        _columnsSpeedDialNews.put("plain_title", new TableInfo.Column("plain_title", "TEXT", true, 0));
        _columnsSpeedDialNews.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsSpeedDialNews.put("img", new TableInfo.Column("img", "TEXT", false, 0));
        _columnsSpeedDialNews.put("img_big", new TableInfo.Column("img_big", "TEXT", false, 0));
        _columnsSpeedDialNews.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsSpeedDialNews.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsSpeedDialNews.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsSpeedDialNews.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 0));
        _columnsSpeedDialNews.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedDialNews = new HashSet<TableInfo.ForeignKey>(0);
        // speed_dial_news has no indices in createAllTables, so this set stays empty. An index
        // added by a migration alone would not match.
        final HashSet<TableInfo.Index> _indicesSpeedDialNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeedDialNews = new TableInfo("speed_dial_news", _columnsSpeedDialNews, _foreignKeysSpeedDialNews, _indicesSpeedDialNews);
        final TableInfo _existingSpeedDialNews = TableInfo.read(_db, "speed_dial_news");
        if (! _infoSpeedDialNews.equals(_existingSpeedDialNews)) {
          throw new IllegalStateException("Migration didn't properly handle speed_dial_news(com.caltarex.news.data.NewsEntity).\n"
                  + " Expected:\n" + _infoSpeedDialNews + "\n"
                  + " Found:\n" + _existingSpeedDialNews);
        }
        final HashMap<String, TableInfo.Column> _columnsNewsCategories = new HashMap<String, TableInfo.Column>(4);
        // Unlike most tables, news_categories uses a TEXT id as its primary key (position 1), so
        // ids are strings the caller provides.
        _columnsNewsCategories.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsNewsCategories.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsNewsCategories.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0));
        _columnsNewsCategories.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsCategories = new TableInfo("news_categories", _columnsNewsCategories, _foreignKeysNewsCategories, _indicesNewsCategories);
        final TableInfo _existingNewsCategories = TableInfo.read(_db, "news_categories");
        if (! _infoNewsCategories.equals(_existingNewsCategories)) {
          throw new IllegalStateException("Migration didn't properly handle news_categories(com.caltarex.news.data.CategoryEntity).\n"
                  + " Expected:\n" + _infoNewsCategories + "\n"
                  + " Found:\n" + _existingNewsCategories);
        }
        // Eight bookmark columns. parent is the only nullable INTEGER, since a row with no parent
        // has no folder to point to.
        final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(8);
        _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsBookmarks.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsBookmarks.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsBookmarks.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        _columnsBookmarks.put("is_folder", new TableInfo.Column("is_folder", "INTEGER", true, 0));
        _columnsBookmarks.put("parent", new TableInfo.Column("parent", "INTEGER", false, 0));
        _columnsBookmarks.put("placement_index", new TableInfo.Column("placement_index", "INTEGER", true, 0));
        _columnsBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns. They describe parent → bookmarks.id with
        // CASCADE for both, as declared in createAllTables.
        _foreignKeysBookmarks.add(new TableInfo.ForeignKey("bookmarks", "CASCADE", "CASCADE", Arrays.asList("parent"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(2);
        // Both bookmark indices are non-unique (false), so many rows may share a parent or an
        // is_folder value.
        _indicesBookmarks.add(new TableInfo.Index("bookmark_parent_index", false, Arrays.asList("parent")));
        _indicesBookmarks.add(new TableInfo.Index("bookmark_folder_index", false, Arrays.asList("is_folder")));
        final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
        if (! _infoBookmarks.equals(_existingBookmarks)) {
          throw new IllegalStateException("Migration didn't properly handle bookmarks(com.caltarex.bookmarks.BookmarkEntity).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        // Ten columns for speed_dial. Its id is the only column with primary-key position 1.
        final HashMap<String, TableInfo.Column> _columnsSpeedDial = new HashMap<String, TableInfo.Column>(10);
        _columnsSpeedDial.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSpeedDial.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
        _columnsSpeedDial.put("icon_url_remote", new TableInfo.Column("icon_url_remote", "TEXT", false, 0));
        _columnsSpeedDial.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsSpeedDial.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsSpeedDial.put("advertise_key", new TableInfo.Column("advertise_key", "TEXT", false, 0));
        _columnsSpeedDial.put("placement_index", new TableInfo.Column("placement_index", "INTEGER", true, 0));
        _columnsSpeedDial.put("is_advertise", new TableInfo.Column("is_advertise", "INTEGER", true, 0));
        _columnsSpeedDial.put("is_folder", new TableInfo.Column("is_folder", "INTEGER", true, 0));
        _columnsSpeedDial.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedDial = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeedDial = new HashSet<TableInfo.Index>(1);
        // true marks this index as unique, matching CREATE UNIQUE INDEX on url. A migration that
        // creates it as a plain index would fail here.
        _indicesSpeedDial.add(new TableInfo.Index("index_speed_dial_url", true, Arrays.asList("url")));
        final TableInfo _infoSpeedDial = new TableInfo("speed_dial", _columnsSpeedDial, _foreignKeysSpeedDial, _indicesSpeedDial);
        final TableInfo _existingSpeedDial = TableInfo.read(_db, "speed_dial");
        if (! _infoSpeedDial.equals(_existingSpeedDial)) {
          throw new IllegalStateException("Migration didn't properly handle speed_dial(com.caltarex.speeddial.favorites.FavoriteEntity).\n"
                  + " Expected:\n" + _infoSpeedDial + "\n"
                  + " Found:\n" + _existingSpeedDial);
        }
        // The column names must keep the exact camelCase spelling used in createAllTables, because
        // TableInfo compares them by name.
        final HashMap<String, TableInfo.Column> _columnsTabs = new HashMap<String, TableInfo.Column>(10);
        _columnsTabs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTabs.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTabs.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsTabs.put("is_popup", new TableInfo.Column("is_popup", "INTEGER", true, 0));
        _columnsTabs.put("is_private", new TableInfo.Column("is_private", "INTEGER", true, 0));
        _columnsTabs.put("suspended_title", new TableInfo.Column("suspended_title", "TEXT", false, 0));
        _columnsTabs.put("suspended_url", new TableInfo.Column("suspended_url", "TEXT", false, 0));
        _columnsTabs.put("themeColor", new TableInfo.Column("themeColor", "INTEGER", true, 0));
        _columnsTabs.put("userAgentType", new TableInfo.Column("userAgentType", "INTEGER", true, 0));
        _columnsTabs.put("placementIndex", new TableInfo.Column("placementIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabs = new HashSet<TableInfo.Index>(1);
        // index_tabs_is_private is the only index tabs has. Its uniqueness flag is false.
        _indicesTabs.add(new TableInfo.Index("index_tabs_is_private", false, Arrays.asList("is_private")));
        final TableInfo _infoTabs = new TableInfo("tabs", _columnsTabs, _foreignKeysTabs, _indicesTabs);
        final TableInfo _existingTabs = TableInfo.read(_db, "tabs");
        if (! _infoTabs.equals(_existingTabs)) {
          throw new IllegalStateException("Migration didn't properly handle tabs(com.caltarex.browser.lite.data.tabs.TabEntity).\n"
                  + " Expected:\n" + _infoTabs + "\n"
                  + " Found:\n" + _existingTabs);
        }
        // tiles.id is a plain INTEGER primary key without AUTOINCREMENT. type and url are NOT
        // NULL, and img is optional.
        final HashMap<String, TableInfo.Column> _columnsTiles = new HashMap<String, TableInfo.Column>(5);
        _columnsTiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTiles.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsTiles.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsTiles.put("img", new TableInfo.Column("img", "TEXT", false, 0));
        _columnsTiles.put("is_modal", new TableInfo.Column("is_modal", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTiles = new TableInfo("tiles", _columnsTiles, _foreignKeysTiles, _indicesTiles);
        final TableInfo _existingTiles = TableInfo.read(_db, "tiles");
        if (! _infoTiles.equals(_existingTiles)) {
          throw new IllegalStateException("Migration didn't properly handle tiles(com.caltarex.speeddial.headerview.tiles.models.TileEntity).\n"
                  + " Expected:\n" + _infoTiles + "\n"
                  + " Found:\n" + _existingTiles);
        }
        // Two columns: the AUTOINCREMENT id and the NOT NULL trendingQuery text.
        final HashMap<String, TableInfo.Column> _columnsTrendingSearches = new HashMap<String, TableInfo.Column>(2);
        _columnsTrendingSearches.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTrendingSearches.put("trendingQuery", new TableInfo.Column("trendingQuery", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrendingSearches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrendingSearches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrendingSearches = new TableInfo("trending_searches", _columnsTrendingSearches, _foreignKeysTrendingSearches, _indicesTrendingSearches);
        final TableInfo _existingTrendingSearches = TableInfo.read(_db, "trending_searches");
        if (! _infoTrendingSearches.equals(_existingTrendingSearches)) {
          throw new IllegalStateException("Migration didn't properly handle trending_searches(com.caltarex.suggestions.trending.TrendingSearchEntity).\n"
                  + " Expected:\n" + _infoTrendingSearches + "\n"
                  + " Found:\n" + _existingTrendingSearches);
        }
        final HashMap<String, TableInfo.Column> _columnsTopSites = new HashMap<String, TableInfo.Column>(4);
        _columnsTopSites.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTopSites.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsTopSites.put("is_adult_site", new TableInfo.Column("is_adult_site", "INTEGER", true, 0));
        _columnsTopSites.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopSites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopSites = new HashSet<TableInfo.Index>(1);
        // top_sites_url_idx is non-unique, so several top_sites rows may share a url.
        _indicesTopSites.add(new TableInfo.Index("top_sites_url_idx", false, Arrays.asList("url")));
        final TableInfo _infoTopSites = new TableInfo("top_sites", _columnsTopSites, _foreignKeysTopSites, _indicesTopSites);
        final TableInfo _existingTopSites = TableInfo.read(_db, "top_sites");
        if (! _infoTopSites.equals(_existingTopSites)) {
          throw new IllegalStateException("Migration didn't properly handle top_sites(com.caltarex.suggestions.top_sites.TopSiteEntity).\n"
                  + " Expected:\n" + _infoTopSites + "\n"
                  + " Found:\n" + _existingTopSites);
        }
        // cookies.value is the only nullable column. name and is_private are both NOT NULL, as the
        // composite unique index needs.
        final HashMap<String, TableInfo.Column> _columnsCookies = new HashMap<String, TableInfo.Column>(4);
        _columnsCookies.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCookies.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsCookies.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsCookies.put("is_private", new TableInfo.Column("is_private", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCookies = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCookies = new HashSet<TableInfo.Index>(2);
        // The column order in the list, name then is_private, is part of the expected index. It
        // must follow the order in CREATE UNIQUE INDEX for the two to be equal.
        _indicesCookies.add(new TableInfo.Index("index_cookies_name_is_private", true, Arrays.asList("name", "is_private")));
        _indicesCookies.add(new TableInfo.Index("index_cookies_is_private", false, Arrays.asList("is_private")));
        final TableInfo _infoCookies = new TableInfo("cookies", _columnsCookies, _foreignKeysCookies, _indicesCookies);
        final TableInfo _existingCookies = TableInfo.read(_db, "cookies");
        if (! _infoCookies.equals(_existingCookies)) {
          throw new IllegalStateException("Migration didn't properly handle cookies(com.caltarex.browser.lite.bromium.implementations.cookie.CookieEntity).\n"
                  + " Expected:\n" + _infoCookies + "\n"
                  + " Found:\n" + _existingCookies);
        }
        final HashMap<String, TableInfo.Column> _columnsTrustedWebsites = new HashMap<String, TableInfo.Column>(1);
        // The single column host is both NOT NULL and primary-key position 1, with no other
        // columns, keys or indices expected.
        _columnsTrustedWebsites.put("host", new TableInfo.Column("host", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrustedWebsites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrustedWebsites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrustedWebsites = new TableInfo("trusted_websites", _columnsTrustedWebsites, _foreignKeysTrustedWebsites, _indicesTrustedWebsites);
        final TableInfo _existingTrustedWebsites = TableInfo.read(_db, "trusted_websites");
        if (! _infoTrustedWebsites.equals(_existingTrustedWebsites)) {
          throw new IllegalStateException("Migration didn't properly handle trusted_websites(com.caltarex.privacysetttings.data.TrustedWebsiteEntity).\n"
                  + " Expected:\n" + _infoTrustedWebsites + "\n"
                  + " Found:\n" + _existingTrustedWebsites);
        }
      }
    }, "ef0e44a422381289b763b70a6952b15c", "7aa16ce95b1abc574f29c7b26d89aa97");
    // Passes on the database name from the Room configuration. SupportSQLiteOpenHelper treats a
    // null name as an in-memory database. The callback built above is what runs create, open and
    // migrate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the Room configuration decides the concrete helper implementation.
    // Room keeps the helper this method returns and uses it for every later database access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // No shadow tables and no views are registered, so invalidation is tracked directly on the
  // eleven listed tables. A table left out of this list would not notify observers when its rows
  // change.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "histories","speed_dial_news","news_categories","bookmarks","speed_dial","tabs","tiles","trending_searches","top_sites","cookies","trusted_websites");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because deleting every row and running VACUUM can block
    // for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // Every DELETE below runs in one transaction, so either all eleven tables are emptied or, if
      // any statement throws, none are.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring checks to commit means the order of the DELETE statements cannot trigger an
        // intermediate foreign-key failure. The bookmarks self-reference only has to hold at the
        // end, when the table is empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // DELETE removes rows but keeps tables and indices. It does not reset sqlite_sequence, so
      // AUTOINCREMENT ids keep counting. For example, after clearing a histories table whose
      // highest id was 120, the next inserted row gets 121.
      _db.execSQL("DELETE FROM `histories`");
      _db.execSQL("DELETE FROM `speed_dial_news`");
      _db.execSQL("DELETE FROM `news_categories`");
      _db.execSQL("DELETE FROM `bookmarks`");
      _db.execSQL("DELETE FROM `speed_dial`");
      _db.execSQL("DELETE FROM `tabs`");
      _db.execSQL("DELETE FROM `tiles`");
      _db.execSQL("DELETE FROM `trending_searches`");
      _db.execSQL("DELETE FROM `top_sites`");
      _db.execSQL("DELETE FROM `cookies`");
      _db.execSQL("DELETE FROM `trusted_websites`");
      // Reached only if all eleven DELETEs succeed. If any throws, this is skipped, so
      // endTransaction in the finally block rolls the whole clear back.
      super.setTransactionSuccessful();
    } finally {
      // The finally block always runs. It ends the transaction, restores foreign keys on old API
      // levels, and checkpoints the write-ahead log into the main file. The query's cursor is
      // closed right away because only the checkpoint's side effect is needed.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller still holds an outer
      // transaction, the file is left uncompacted rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Lazily creates one HistoryRepository_Impl bound to this database and returns that same
  // instance on every later call, from any thread.
  @Override
  public HistoryRepository historyDao() {
    // Fast path without the lock. Once the field is set, it is never reassigned here, and volatile
    // makes the published instance visible.
    if (historyRepository != null) {
      return historyRepository;
    } else {
      // The lock is this object, shared by all eleven accessors, so first-time creation of
      // different repositories is serialized.
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the instance
        // between the unlocked check and acquiring the lock. Without this check, two instances
        // could be built and one returned from each thread.
        if(historyRepository == null) {
          historyRepository = new HistoryRepository_Impl(this);
        }
        return historyRepository;
      }
    }
  }

  // Same build-once pattern, caching a CategoriesRepository_Impl in categoriesRepository.
  @Override
  public CategoriesRepository categoriesRepository() {
    if (categoriesRepository != null) {
      return categoriesRepository;
    } else {
      synchronized(this) {
        if(categoriesRepository == null) {
          categoriesRepository = new CategoriesRepository_Impl(this);
        }
        return categoriesRepository;
      }
    }
  }

  // Same build-once pattern, caching a NewsRepository_Impl in newsRepository.
  @Override
  public NewsRepository newsRepository() {
    if (newsRepository != null) {
      return newsRepository;
    } else {
      synchronized(this) {
        if(newsRepository == null) {
          newsRepository = new NewsRepository_Impl(this);
        }
        return newsRepository;
      }
    }
  }

  // The accessor is named bookmarks, but the instance is cached in bookmarksRepository under the
  // same lock as the others.
  @Override
  public BookmarksRepository bookmarks() {
    if (bookmarksRepository != null) {
      return bookmarksRepository;
    } else {
      synchronized(this) {
        if(bookmarksRepository == null) {
          bookmarksRepository = new BookmarksRepository_Impl(this);
        }
        return bookmarksRepository;
      }
    }
  }

  // favorites() fills the favoriteRepository field, using the same double-checked creation as
  // historyDao.
  @Override
  public FavoriteRepository favorites() {
    if (favoriteRepository != null) {
      return favoriteRepository;
    } else {
      synchronized(this) {
        if(favoriteRepository == null) {
          favoriteRepository = new FavoriteRepository_Impl(this);
        }
        return favoriteRepository;
      }
    }
  }

  // Returns the single TabsRepository_Impl, creating it on the first call only.
  @Override
  public TabsRepository tabs() {
    if (tabsRepository != null) {
      return tabsRepository;
    } else {
      synchronized(this) {
        if(tabsRepository == null) {
          tabsRepository = new TabsRepository_Impl(this);
        }
        return tabsRepository;
      }
    }
  }

  // Returns the single TilesRepository_Impl, creating it on the first call only.
  @Override
  public TilesRepository tiles() {
    if (tilesRepository != null) {
      return tilesRepository;
    } else {
      synchronized(this) {
        if(tilesRepository == null) {
          tilesRepository = new TilesRepository_Impl(this);
        }
        return tilesRepository;
      }
    }
  }

  // Caches the TrendingSearchesRepository_Impl in trendingSearchesRepository after the first call.
  @Override
  public TrendingSearchesRepository trendingSearches() {
    if (trendingSearchesRepository != null) {
      return trendingSearchesRepository;
    } else {
      synchronized(this) {
        if(trendingSearchesRepository == null) {
          trendingSearchesRepository = new TrendingSearchesRepository_Impl(this);
        }
        return trendingSearchesRepository;
      }
    }
  }

  // topSites() fills the topSiteRepository field. The names differ only in the plural.
  @Override
  public TopSiteRepository topSites() {
    if (topSiteRepository != null) {
      return topSiteRepository;
    } else {
      synchronized(this) {
        if(topSiteRepository == null) {
          topSiteRepository = new TopSiteRepository_Impl(this);
        }
        return topSiteRepository;
      }
    }
  }

  // cookies() fills the cookieRepository field with one CookieRepository_Impl built on first use.
  @Override
  public CookieRepository cookies() {
    if (cookieRepository != null) {
      return cookieRepository;
    } else {
      synchronized(this) {
        if(cookieRepository == null) {
          cookieRepository = new CookieRepository_Impl(this);
        }
        return cookieRepository;
      }
    }
  }

  // The last accessor follows the same rule: it creates one TrustedWebsitesRepository_Impl on
  // first use under the shared lock, then returns it without locking.
  @Override
  public TrustedWebsitesRepository trustedWebsitesRepository() {
    if (trustedWebsitesRepository != null) {
      return trustedWebsitesRepository;
    } else {
      synchronized(this) {
        if(trustedWebsitesRepository == null) {
          trustedWebsitesRepository = new TrustedWebsitesRepository_Impl(this);
        }
        return trustedWebsitesRepository;
      }
    }
  }
}
