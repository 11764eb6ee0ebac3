/*
 * Fills a BookmarksFragment's fields from singletons and module providers. It then builds the
 * fragment's BookmarksViewModel from the fields it has just set, so the view model and fragment
 * hold the same repository, path provider, strings and context.
 */
package com.caltarex.browser.lite.presentation.browser;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.bookmarks.BookmarksViewModel;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;

/**
 * Fills the dependency fields of a BookmarksFragment by hand.
 */
@Keep
public final class BookmarksFragmentInjector {
    @Keep
    public final void inject(@NonNull BookmarksFragment fragment) {
        fragment._stringProvider = AlohaStringProviderSingleton.get();
        fragment.applicationContextProviderInstance = ApplicationModuleKt.context();
        // The export path provider gets the application context from the same provider used for
        // the field above.
        fragment.bookmarksExportPathProviderInstance = ApplicationModuleKt.provideBookmarksExportPathProvider(ApplicationModuleKt.context());
        // The repository and the database field both come from RoomDataSourceSingleton, so they
        // share one database.
        fragment.bookmarksRepositoryInstance = DbModuleKt.provideDethoBookmarksRepository(RoomDataSourceSingleton.get());
        fragment.databaseInstance = RoomDataSourceSingleton.get();
        // Must stay after the four assignments it reads back from the fragment; moved earlier, it
        // would pass whatever those fields held before.
        fragment.viewModelInstance = new BookmarksViewModel(fragment.bookmarksRepositoryInstance, fragment.bookmarksExportPathProviderInstance,
                fragment._stringProvider, CrashlyticsLoggerSingleton.get(), fragment.applicationContextProviderInstance);
    }
}
