/*
 * Concrete launcher that gets its preferences, view model factory and starter from Ioc and parses
 * any deep link from the launching intent. When the view model signals a launch, it passes that
 * parsed result to MainActivityStarter. Every onStart also raises a launch counter in preferences.
 */
package com.caltarex.browser.lite.presentation.launcher

import androidx.lifecycle.ViewModelProviders
import com.caltarex.browser.lite.presentation.deeplink.DeepLinkResult
import com.caltarex.browser.lite.presentation.deeplink.DeepLinkingUtils
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.ioc.Ioc
import javax.inject.Inject

class LauncherActivity : BaseLauncherActivity() {
    @Inject
    lateinit var preferencesInstance: AlohaBrowserPreferences

    @Inject
    lateinit var viewModelFactory: LauncherViewModelFactory

    @Inject
    lateinit var mainActivityStarter: MainActivityStarter

    private lateinit var viewModel: LauncherViewModel

    private var deepLinkResult: DeepLinkResult? = null

    override fun getLauncherViewModel(): LauncherViewModel {
        return viewModel
    }

    override fun getPreferences(): AlohaBrowserPreferences {
        return preferencesInstance
    }

    override fun instantiateDependencies() {
        // This must run before the factory is read below, because viewModelFactory is lateinit and
        // reading it unset throws.
        Ioc.inject(this)
        deepLinkResult = DeepLinkingUtils.parseDeepLink(intent)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LauncherViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including returns to the foreground, not only on creation.
        incrementLaunchNumber()
    }

    fun incrementLaunchNumber() {
        val preferences = getPreferences()
        // This reads the stored count and writes it back plus one, so 3 becomes 4.
        preferences.launchNumberForDefaultBrowser = preferences.launchNumberForDefaultBrowser + 1
    }

    override fun launchMainActivity() {
        mainActivityStarter.startMainActivity(this, deepLinkResult)
    }
}
