/*
 * Exposes each repository interface as the matching DAO or repository of the RoomDataSource passed
 * to its provider. Every function only forwards to one accessor of db and adds no wrapper.
 */
package com.caltarex.browser.lite.di

import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.browser.lite.domain.CookieRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.history.HistoryRepository
import com.caltarex.news.provider.CategoriesRepository
import com.caltarex.news.provider.NewsRepository
import com.caltarex.privacysetttings.repository.TrustedWebsitesRepository
import com.caltarex.speeddial.favorites.FavoriteRepository
import com.caltarex.suggestions.top_sites.TopSiteRepository
import com.caltarex.suggestions.trending.TrendingSearchesRepository
import com.ioc.Dependency

/**
 * The cookie DAO itself is the repository.
 */
@Dependency
fun cookiesRepository(db: RoomDataSource): CookieRepository = db.cookies()

@Dependency
fun provideCategoriesRepository(db: RoomDataSource): CategoriesRepository = db.categoriesRepository()

/**
 * The bookmarks DAO is used directly as BookmarksRepository.
 */
@Dependency
fun provideDethoBookmarksRepository(db: RoomDataSource): BookmarksRepository = db.bookmarks()

@Dependency
fun provideFavoritesRepository(db: RoomDataSource): FavoriteRepository = db.favorites()

/**
 * The history DAO is returned as HistoryRepository, so its queries follow Room's rule against the
 * main thread.
 */
@Dependency
fun provideHistoryRepository(db: RoomDataSource): HistoryRepository = db.historyDao()

@Dependency
fun provideNewsRepository(db: RoomDataSource): NewsRepository = db.newsRepository()

/**
 * Trusted websites are read from the same database.
 */
@Dependency
fun provideTrustedWebsitesRepository(db: RoomDataSource): TrustedWebsitesRepository = db.trustedWebsitesRepository()

@Dependency
fun provideTopSiteRepository(db: RoomDataSource): TopSiteRepository = db.topSites()

/**
 * Trending searches come from their own accessor on the same data source.
 */
@Dependency
fun provideTrendingSearchesRepository(db: RoomDataSource): TrendingSearchesRepository = db.trendingSearches()
