/*
 * Abstract bottom bar with two states: collapsed, which shows the primary menu, and expanded,
 * which shows the secondary menu. It also slides itself off and back on screen through
 * translationY. Subclasses supply the menu button and the four show and hide methods, and this
 * class orders those calls and notifies the listener. setupViewDependencies must run before
 * collapse, expand, updateMenuIndicatorState or detach, because it fills the lateinit fields they
 * read. It also sets up every nested BottomBarButton and registers the view as an incognito
 * listener, which detach removes.
 */
package com.caltarex.bottombarbase

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.caltarex.bottombarbase.view.BottomBarButton
import com.caltarex.bottombarbase.view.MenuButton
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.di.SettingsViewPrefs
import com.caltarex.di.TabSpeedDialChecker

abstract class BaseBottomBarView(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet), IncognitoModeListener {

    companion object {
        const val secondaryMenuAnimationDuration = 250L
    }

    // 0 = collapsed, 1 = expanded
    var currentState = 0

    /**
     * All five are assigned together in setupViewDependencies, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomBarMenuListener: BottomBarMenuListener
    lateinit var privacySettings: PrivacySettings
    lateinit var incognitoModeSettings: IncognitoModeSettings
    lateinit var speedDialStateChecker: TabSpeedDialChecker
    lateinit var settingsViewPrefs: SettingsViewPrefs

    abstract val menuButton: MenuButton
    abstract fun hidePrimaryMenu()
    abstract fun hideSecondaryMenu(withAnimation: Boolean)
    abstract fun showPrimaryMenu()
    abstract fun showSecondaryMenu()

    var isBottomBarShown = true

    fun setupBottomBarButtons() {
        val buttons = mutableListOf<View>()
        collectBottomBarButtons(buttons, this)
        buttons.forEach { (it as? BottomBarButton)?.setupWith(privacySettings, incognitoModeSettings) }
    }

    /**
     * Returns false with no side effects when already collapsed, so repeated calls don't notify
     * the listener again; otherwise the primary menu is shown before the secondary one is hidden.
     */
    fun collapse(withAnimation: Boolean = true): Boolean {
        if (currentState == 0) {
            return false
        }
        currentState = 0
        menuButton.setExpanded(false)
        showPrimaryMenu()
        hideSecondaryMenu(withAnimation)
        bottomBarMenuListener.onBottomBarCollapsed()
        return true
    }

    fun expand(): Boolean {
        if (currentState == 1) {
            return false
        }
        currentState = 1
        menuButton.setExpanded(true)
        // Expanding clears the indicator, even a NEW_FEATURE one set by updateMenuIndicatorState.
        menuButton.setIndicatorState(CircleIndicatorState.NONE)
        hidePrimaryMenu()
        showSecondaryMenu()
        bottomBarMenuListener.onBottomBarExpanded()
        return true
    }

    open fun onParentConfigurationChanged() = Unit

    /**
     * Moves the bar down by its own height to slide it off screen; the shown flag is
     * cleared.
     */
    fun hide() {
        if (!isBottomBarShown) return
        translationY = height.toFloat()
        isBottomBarShown = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Needs setupViewDependencies to have run; otherwise reading the lateinit field throws.
        incognitoModeSettings.removeIncognitoModeListener(this)
    }

    open fun setupViewDependencies(
        bottomBarMenuListener: BottomBarMenuListener,
        privacySettings: PrivacySettings,
        incognitoModeSettings: IncognitoModeSettings,
        speedDialStateChecker: TabSpeedDialChecker,
        settingsViewPrefs: SettingsViewPrefs
    ) {
        this.bottomBarMenuListener = bottomBarMenuListener
        this.privacySettings = privacySettings
        this.incognitoModeSettings = incognitoModeSettings
        this.speedDialStateChecker = speedDialStateChecker
        this.settingsViewPrefs = settingsViewPrefs

        // Runs after the fields are assigned, because it passes privacySettings and
        // incognitoModeSettings to each button.
        setupBottomBarButtons()
        incognitoModeSettings.addIncognitoModeListener(this, this)
        updateMenuIndicatorState()
    }

    /**
     * Unlike hide, there is no early return, so it always resets translationY and requests layout.
     */
    fun show() {
        translationY = 0F
        requestLayout()
        isBottomBarShown = true
    }

    /**
     * Passing forceShowIndicator = true shows NEW_FEATURE even when the prefs report nothing to
     * flag.
     */
    fun updateMenuIndicatorState(forceShowIndicator: Boolean = false) {
        if (settingsViewPrefs.isNeedToShowNewFeatureMenuIndicator() || forceShowIndicator) {
            menuButton.setIndicatorState(CircleIndicatorState.NEW_FEATURE)
        } else {
            menuButton.setIndicatorState(CircleIndicatorState.NONE)
        }
    }

    fun collectBottomBarButtons(result: MutableList<View>, view: ViewGroup) {
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            // A BottomBarButton is added without searching its own children; any other ViewGroup
            // is walked depth-first in child order.
            when (child) {
                is BottomBarButton -> result.add(child)
                is ViewGroup -> collectBottomBarButtons(result, child)
            }
        }
    }
}
