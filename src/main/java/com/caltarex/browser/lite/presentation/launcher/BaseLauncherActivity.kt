/*
 * Shows a spinner centred at the top of the screen while the launch flow runs, then lets
 * subclasses decide where to go. onCreate fixes the order: subclasses set up their dependencies
 * first, then both view model streams are subscribed, and only then is launchApp called, so an
 * event emitted during launchApp already has a listener. Every subscription is held in one shared
 * CompositeDisposable that is cleared when the activity is destroyed.
 */
package com.caltarex.browser.lite.presentation.launcher

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.common.extensions.getDisplaySize
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.extensions.colorByIdentifier
import com.caltarex.extensions.density
import com.caltarex.extensions.tint
import com.appsflyer.AppsFlyerLib
import io.reactivex.disposables.CompositeDisposable

abstract class BaseLauncherActivity : AppCompatActivity() {
    abstract fun getPreferences(): AlohaBrowserPreferences
    abstract fun getLauncherViewModel(): LauncherViewModel
    abstract fun instantiateDependencies()
    abstract fun launchMainActivity()

    protected val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addProgressBar()
        // getLauncherViewModel and getPreferences are called right after this, so whatever they
        // return must be ready once this call returns.
        instantiateDependencies()
        subscribeToLaunchEvents()
        storeDisplaySize()
        getLauncherViewModel().launchApp()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear stops both launch subscriptions, so a destroyed activity no longer reacts to
        // launch events.
        disposables.clear()
    }


    @Suppress("DEPRECATION")
    fun storeDisplaySize() {
        getPreferences().displayDiagonalInches = getDisplaySize()
    }

    fun addProgressBar(): ProgressBar {
        val progressBar = ProgressBar(this)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL or Gravity.TOP)
        progressBar.tint(colorByIdentifier("colorPrimary"))
        layoutParams.topMargin = density(16)
        addContentView(progressBar, layoutParams)
        return progressBar
    }

    fun subscribeToLaunchEvents() {
        disposables.addAll(
            getLauncherViewModel().launchMainActivityObservable.subscribe {
                launchMainActivity()
            },
            getLauncherViewModel().deepLinkDataObservable.subscribe {
                // The emitted value is ignored; only this activity is passed to AppsFlyer.
                AppsFlyerLib.getInstance().sendDeepLinkData(this)
            }
        )
    }
}
