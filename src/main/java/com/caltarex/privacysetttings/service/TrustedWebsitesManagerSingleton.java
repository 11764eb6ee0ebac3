/*
 * Lazily builds and caches one TrustedWebsitesManager from a trusted-websites repository and URL
 * helpers. get() returns the cached manager or creates it. onCleared only drops the reference, and
 * any router that already holds the old manager keeps using it.
 */
package com.caltarex.privacysetttings.service;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.utils.HtmlUrlKt;
import com.caltarex.common.utils.URLHelpers;
import com.caltarex.privacysetttings.repository.TrustedWebsitesRepository;

@Keep
public final class TrustedWebsitesManagerSingleton {
  public static final TrustedWebsitesManagerSingleton instance = new TrustedWebsitesManagerSingleton();

  public static TrustedWebsitesManager singleton;

  @NonNull
  @Keep
  public static final TrustedWebsitesManager get() {
    final TrustedWebsitesManager singleton = TrustedWebsitesManagerSingleton.singleton;
    if (singleton != null) {
      return singleton;
    }

    // The repository is obtained from the app's Room data source, so the manager reads and writes
    // the database-backed host list.
    final TrustedWebsitesRepository trustedWebsitesRepository = DbModuleKt.provideTrustedWebsitesRepository(RoomDataSourceSingleton.get());
    final URLHelpers urlHelpers = HtmlUrlKt.urlHelpers();
    TrustedWebsitesManagerSingleton.singleton = new TrustedWebsitesManager(trustedWebsitesRepository, urlHelpers);

    return TrustedWebsitesManagerSingleton.singleton;
  }

  @Keep
  public static final void onCleared() {
    // Nothing is closed here; the next get() builds a new manager around a newly provided
    // repository.
    singleton = null;
  }
}
