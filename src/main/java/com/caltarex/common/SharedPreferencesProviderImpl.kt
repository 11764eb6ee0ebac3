/*
 * Opens the private "alohaBrowser" preferences file once, at construction, from the application
 * context, and returns that same instance on every call; as a singleton, the whole app shares one
 * preferences object.
 */
package com.caltarex.common

import android.app.Activity
import android.content.SharedPreferences
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.SharedPreferencesProvider
import com.ioc.Dependency
import javax.inject.Inject
import javax.inject.Singleton

@Dependency
@Singleton
class SharedPreferencesProviderImpl @Inject constructor(
    contextProvider: ApplicationContextProvider
) : SharedPreferencesProvider {

    companion object {
        const val PREFERENCES_NAME = "alohaBrowser"
    }

    private val preferences: SharedPreferences =
        contextProvider.context().getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE)


    override fun provideSharedPreferences() = preferences
}
