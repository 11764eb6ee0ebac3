/*
 * Lazily assembles a HistoryRemover on the first get from a history repository built over the
 * shared Room data source, and returns that object until onCleared clears it. The next get then
 * assembles a new remover and repository.
 */
package com.caltarex.privacysetttings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;

@Keep
public final class HistoryRemoverSingleton {
    public static HistoryRemover singleton;
    public static final HistoryRemoverSingleton instance = new HistoryRemoverSingleton();

    @Keep
    @NonNull
    public static HistoryRemover get() {
        if (singleton == null) {
            singleton = BrowserUiModuleKt.provideHistoryRemover(DbModuleKt.provideHistoryRepository(RoomDataSourceSingleton.get()));
        }

        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
