/*
 * Wraps the given Preferences store in a new AlohaBrowserPreferences on each call, for injection.
 */
package com.caltarex.browser.lite.di

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.Preferences
import com.ioc.Dependency

@Dependency
fun provideAlohaBrowserPreferences(preferences: Preferences): AlohaBrowserPreferences = AlohaBrowserPreferences(preferences)
