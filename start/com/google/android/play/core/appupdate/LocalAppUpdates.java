package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Play's in-app update service, which these machines lack (no Play Store): named in
 * robolectric.properties, it makes AppUpdateManagerFactory.create hand the program the app-update
 * library's own FakeAppUpdateManager in runs and tests, one for each application as a device has one
 * Play service. It offers no update unless the run or test asks for one (setUpdateAvailable), and the
 * user's and the download's steps happen only on the run's or test's calls.
 */
@Implements(AppUpdateManagerFactory.class)
public class LocalAppUpdates {
    private static Context application;
    private static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return of(context);
    }

    /** The stand-in of the context's application. */
    public static synchronized FakeAppUpdateManager of(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            manager = new FakeAppUpdateManager(app);
        }
        return manager;
    }
}
