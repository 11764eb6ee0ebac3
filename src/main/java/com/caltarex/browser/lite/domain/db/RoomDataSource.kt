/*
 * Declares the app's Room database: eleven entity tables listed in @Database, and eleven abstract
 * DAO accessors that Room implements. It is opened at the schema version SCHEMA_VERSION.
 * RoomDataSourceSingleton opens it and supplies a migration for each older version.
 */
package com.caltarex.browser.lite.domain.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.browser.lite.bromium.implementations.cookie.CookieEntity
import com.caltarex.browser.lite.data.tabs.TabEntity
import com.caltarex.browser.lite.domain.CookieRepository
import com.caltarex.browser.lite.domain.TabsRepository
import com.caltarex.history.HistoryEntity
import com.caltarex.history.HistoryRepository
import com.caltarex.news.data.CategoryEntity
import com.caltarex.news.data.NewsEntity
import com.caltarex.news.provider.CategoriesRepository
import com.caltarex.news.provider.NewsRepository
import com.caltarex.privacysetttings.data.TrustedWebsiteEntity
import com.caltarex.privacysetttings.repository.TrustedWebsitesRepository
import com.caltarex.speeddial.favorites.FavoriteEntity
import com.caltarex.speeddial.favorites.FavoriteRepository
import com.caltarex.speeddial.headerview.tiles.models.TileEntity
import com.caltarex.speeddial.headerview.tiles.service.TilesRepository
import com.caltarex.suggestions.top_sites.TopSiteEntity
import com.caltarex.suggestions.top_sites.TopSiteRepository
import com.caltarex.suggestions.trending.TrendingSearchEntity
import com.caltarex.suggestions.trending.TrendingSearchesRepository

/**
 * The app's database; RoomDataSource_Impl is its implementation.
 */
@Database(
    entities = [
        HistoryEntity::class, NewsEntity::class, CategoryEntity::class, BookmarkEntity::class,
        FavoriteEntity::class, TabEntity::class, TileEntity::class, TrendingSearchEntity::class,
        TopSiteEntity::class, CookieEntity::class, TrustedWebsiteEntity::class
    ],
    version = SCHEMA_VERSION
)
/**
 * RoomDataSourceSingleton registers migrations only from start versions 1 to 4. Raising
 * SCHEMA_VERSION therefore also needs a migration from the version being replaced, or Room cannot
 * open a database still at that version.
 */
abstract class RoomDataSource : RoomDatabase() {
    abstract fun historyDao(): HistoryRepository
    abstract fun categoriesRepository(): CategoriesRepository
    abstract fun newsRepository(): NewsRepository
    abstract fun bookmarks(): BookmarksRepository
    abstract fun favorites(): FavoriteRepository
    /**
     * Implemented by TabsRepository_Impl.
     */
    abstract fun tabs(): TabsRepository
    abstract fun tiles(): TilesRepository
    abstract fun trendingSearches(): TrendingSearchesRepository
    abstract fun topSites(): TopSiteRepository
    /**
     * Implemented by CookieRepository_Impl.
     */
    abstract fun cookies(): CookieRepository
    abstract fun trustedWebsitesRepository(): TrustedWebsitesRepository
}

/**
 * The version RoomDataSource_Impl creates and validates.
 */
const val SCHEMA_VERSION = 5
