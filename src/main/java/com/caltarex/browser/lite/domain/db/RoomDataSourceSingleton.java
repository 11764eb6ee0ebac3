/*
 * Opens the app database once under the name browser.db and caches it in a static field until
 * onCleared. migrationFrom collects one migration object per table for a given start version. It
 * wraps them in a single Room Migration to SCHEMA_VERSION that runs them in the listed order. get
 * registers one such migration for each start version from 1 to 4.
 */
package com.caltarex.browser.lite.domain.db;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.caltarex.bookmarks.BookmarkEntityMigration;
import com.caltarex.browser.lite.bromium.implementations.cookie.CookieEntityMigration;
import com.caltarex.browser.lite.data.tabs.TabEntityMigration;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.history.HistoryEntityMigration;
import com.caltarex.news.data.CategoryEntityMigration;
import com.caltarex.news.data.NewsEntityMigration;
import com.caltarex.privacysetttings.data.TrustedWebsiteEntityMigration;
import com.caltarex.speeddial.favorites.FavoriteEntityMigration;
import com.caltarex.speeddial.headerview.tiles.models.TileEntityMigration;
import com.caltarex.suggestions.top_sites.TopSiteEntityMigration;
import com.caltarex.suggestions.trending.TrendingSearchEntityMigration;

@Keep
public final class RoomDataSourceSingleton {
    /**
     * A different name would open another database file, leaving the data in the existing file
     * unused.
     */
    public static final String DATABASE_NAME = "browser.db";

    public static final RoomDataSourceSingleton instance = new RoomDataSourceSingleton();

    /**
     * Null until the first get, and again after onCleared.
     */
    @Nullable public static RoomDataSource singleton;

    @Keep
    @NonNull
    public static final RoomDataSource get() {
        if (singleton != null) {
            return singleton;
        }

        // Each start version gets one migration to the current schema: Room keeps a single
        // migration per (start, end) pair, so the per-table migrations run together in it.
        singleton = Room.databaseBuilder(ApplicationContextProviderSingleton.get().context(), RoomDataSource.class, DATABASE_NAME)
                .addMigrations(migrationFrom(1), migrationFrom(2), migrationFrom(3), migrationFrom(4))
                .build();

        return singleton;
    }

    /**
     * Brings every table to the current schema, whatever shape it had at startVersion.
     */
    @NonNull
    public static Migration migrationFrom(int startVersion) {
        // Taken from the Kotlin constant, so the end version follows SCHEMA_VERSION. For example,
        // with 5, migrationFrom(2) is a migration from 2 to 5.
        final int endVersion = RoomDataSourceKt.SCHEMA_VERSION;
        // Built once per call, before Room runs the migration. Every table migration receives the
        // same start and end version.
        final Migration[] tableMigrations = new Migration[]{
                new HistoryEntityMigration(startVersion, endVersion),
                new NewsEntityMigration(startVersion, endVersion),
                new CategoryEntityMigration(startVersion, endVersion),
                new BookmarkEntityMigration(startVersion, endVersion),
                new FavoriteEntityMigration(startVersion, endVersion),
                new TabEntityMigration(startVersion, endVersion),
                new TileEntityMigration(startVersion, endVersion),
                new TrendingSearchEntityMigration(startVersion, endVersion),
                new TopSiteEntityMigration(startVersion, endVersion),
                new CookieEntityMigration(startVersion, endVersion),
                new TrustedWebsiteEntityMigration(startVersion, endVersion)
        };
        // Because each start version has its own migration straight to the end, Room runs a single
        // step. A database at version 3 runs migrationFrom(3) directly to 5, not 3 to 4 and then 4
        // to 5.
        return new Migration(startVersion, endVersion) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Tables are migrated one after another in array order, on the same database
                // handle. An exception from one table's migration stops those after it.
                for (Migration migration : tableMigrations) {
                    migration.migrate(database);
                }
            }
        };
    }

    @Keep
    public static final void onCleared() {
        // Only clears the reference. The next get builds a new RoomDataSource with the same name
        // and migrations.
        singleton = null;
    }
}
