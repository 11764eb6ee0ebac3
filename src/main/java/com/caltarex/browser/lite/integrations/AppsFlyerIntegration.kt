package com.caltarex.browser.lite.integrations

import com.ioc.Dependency
import javax.inject.Singleton

/**
 * The main screen's hook into AppsFlyer (AppsFlyerLib). Its one user, MainActivityViewModel, is
 * not in the build yet, so it has no members until that user's calls come in.
 */
@Dependency
@Singleton
class AppsFlyerIntegration
