/*
 * Lazily builds one CustomHistoryQuery over the history repository made from the Room data source.
 * Each later get returns the same query object until onCleared empties the field.
 */
package com.caltarex.history;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;

@Keep
public final class CustomHistoryQuerySingleton {
    public static final CustomHistoryQuerySingleton instance = new CustomHistoryQuerySingleton();

    public static CustomHistoryQuery singleton;

    @Keep
    @NonNull
    public static final CustomHistoryQuery get() {
        if (singleton != null) {
            return singleton;
        }

        // RoomDataSourceSingleton.get may itself create the data source during this call.
        singleton = new CustomHistoryQuery(DbModuleKt.provideHistoryRepository(RoomDataSourceSingleton.get()));
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
