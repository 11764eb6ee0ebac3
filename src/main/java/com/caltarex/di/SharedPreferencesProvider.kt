/*
 * Interface that returns a SharedPreferences instance; its companion holds the preferences
 * file-name constant.
 */
package com.caltarex.di

import android.content.SharedPreferences

interface SharedPreferencesProvider {
    companion object {
        const val SHARED_PREFS_FILE_NAME = "alohaBrowser"
    }

    fun provideSharedPreferences(): SharedPreferences
}
