/*
 * Hosts at most one fullscreen custom view in a container of the main activity's layout. While it
 * shows, the activity is immersive fullscreen and follows the sensor's rotation. Show and hide
 * share customView and its callback. Hiding restores the window, notifies the page through the
 * callback and redraws the current tab through LiteBrowserUi. tryHideCustomView hides only a view
 * that is shown and reports whether it did.
 */
package com.caltarex.browser.lite.presentation.browser

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.common.extensions.setFullscreen

/**
 * Shows a page's fullscreen video view over the browser, immersive and free to rotate.
 */
class FullscreenWebVideoManager(
    private val activity: MainActivity,
    private val ui: LiteBrowserUi,
    private val tabsManager: TabsManager
) {
    /**
     * Non-null exactly while a video view is attached; isCustomViewShown and the early return in
     * onHideCustomView read it.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Looked up on each access rather than cached.
     */
    private val container: FrameLayout
        get() = activity.findViewById(R.id.fullscreen_video_container)

    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
        // A second request while one view is shown is declined at once by telling its own callback
        // the view is hidden; the first view stays in place.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.visibility = View.VISIBLE
        activity.setFullscreen(enabled = true, immersive = true)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    fun onHideCustomView() {
        // With no view shown this returns before touching the window, so repeated calls change
        // nothing.
        val view = customView ?: return
        container.removeView(view)
        container.visibility = View.GONE
        customView = null
        activity.setFullscreen(enabled = false, immersive = false)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Invoked after the window is restored and then dropped, so each shown view's callback
        // fires at most once from here.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        // Puts the current tab's page or speed dial back through updateForTab; with no current tab
        // nothing is redrawn.
        tabsManager.currentTab?.let { ui.updateForTab(it) }
    }

    fun isCustomViewShown(): Boolean = customView != null

    fun tryHideCustomView(): Boolean {
        if (!isCustomViewShown()) return false
        onHideCustomView()
        return true
    }
}
