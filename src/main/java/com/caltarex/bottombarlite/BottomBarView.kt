/*
 * A bottom navigation bar that inflates its own layout, sends taps on its buttons to the inherited
 * bottomBarMenuListener, and slides a secondary sub menu and a row of primary buttons in and out.
 * Every tap goes through onClick, which drops rapid repeats, dispatches by view id, then closes
 * the keyboard, notifies the host context and collapses the bar unless the menu button was tapped.
 * The exit and night mode buttons start pushed sideways and react to taps only once
 * hidePrimaryMenu has moved them to translationX 0.
 */
package com.caltarex.bottombarlite

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import com.caltarex.bottombarbase.BaseBottomBarView
import com.caltarex.bottombarbase.CircleIndicatorState
import com.caltarex.bottombarbase.HomeButtonState
import com.caltarex.bottombarbase.view.MenuButton
import com.caltarex.common.settings.uimode.UiMode
import com.caltarex.di.FavoritesEditStateListener
import com.caltarex.extensions.closeKeyboard
import com.caltarex.extensions.displayWidth
import com.caltarex.extensions.enable
import com.caltarex.extensions.setColorAsBackground
import kotlinx.android.synthetic.main.bottom_navigation_view.view.*

class BottomBarView(context: Context, attributeSet: AttributeSet?) :
    BaseBottomBarView(context, attributeSet), View.OnClickListener {

    // Elapsed-realtime timestamp of the last handled tap; set to 0 after a menu tap so the next
    // tap of any button is never throttled.
    private var lastClickTime = 0L

    init {
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation_view, this)
    }

    override val menuButton: MenuButton get() = menu

    private fun animateSubMenu(isShown: Boolean, duration: Long) {
        // true pushes the sub menu down by its own height and puts the toast container at rest;
        // false does the reverse. For example, with a 120px sub menu, false gives the container 0
        // and the toast -120, so the toast sits just above the visible sub menu.
        val subMenuTranslation = if (isShown) bottom_sub_menu.height.toFloat() else 0f
        val dynamicToastTranslation = if (isShown) 0f else -bottom_sub_menu.height.toFloat()
        sub_menu_container_view
            .animate()
            .setDuration(duration)
            .translationY(subMenuTranslation)
            .start()

        dynamic_toast_container
            .animate()
            .setDuration(duration)
            .translationY(dynamicToastTranslation)
            .start()
    }

    override fun showSecondaryMenu() {
        // Share and add-to-bookmarks are disabled while the speed dial is showing.
        toggleShareEnabled(!speedDialStateChecker.isSpeedDial())

        settings.setIndicatorState(
            if (settingsViewPrefs.isNeedToShowOnSettingsMenuItem())
                CircleIndicatorState.NEW_FEATURE
            else
                CircleIndicatorState.NONE
        )

        animateSubMenu(false, 250)
    }

    override fun hideSecondaryMenu(withAnimation: Boolean) {
        // Without animation a 1 ms duration is used, so the move still goes through the view
        // animator but ends at once.
        animateSubMenu(true, if (withAnimation) 250 else 1)
    }

    override fun hidePrimaryMenu() {
        // The four navigation buttons drop by the bar height and fade out, while exit and night
        // mode slide to 0, which makes their click handlers respond.
        ViewCompat.animate(back).translationY(height.toFloat()).alpha(0f)
        ViewCompat.animate(forward).translationY(height.toFloat()).alpha(0f)
        ViewCompat.animate(addNewTab).translationY(height.toFloat()).alpha(0f)
        ViewCompat.animate(tabs_button).translationY(height.toFloat()).alpha(0f)

        ViewCompat.animate(exit_button).translationX(0f)
        ViewCompat.animate(night_mode_button).translationX(0f)
    }

    override fun showPrimaryMenu() {
        ViewCompat.animate(back).translationY(0f).alpha(1f)
        ViewCompat.animate(forward).translationY(0f).alpha(1f)
        ViewCompat.animate(addNewTab).translationY(0f).alpha(1f)
        ViewCompat.animate(tabs_button).translationY(0f).alpha(1f)

        // Exit moves right and night mode moves left by their own widths. Any nonzero translation
        // makes handleExitClick and handleNightModeClick ignore taps.
        ViewCompat.animate(exit_button).translationX(exit_button.width.toFloat())
        ViewCompat.animate(night_mode_button).translationX(-night_mode_button.width.toFloat())
    }

    fun toggleAddToBookmarkEnabled(isEnable: Boolean) {
        add_to_bookmarks.enable(isEnable)
    }

    fun toggleShareEnabled(isEnable: Boolean) {
        // This also sets add_to_bookmarks, so toggleAddToBookmarkEnabled must be called afterwards
        // to give that button a different state.
        share.enable(isEnable)
        add_to_bookmarks.enable(isEnable)
    }

    private fun handleExitClick() {
        if (exit_button.translationX != 0f) return
        bottomBarMenuListener.onExitClicked()
    }

    private fun handleNightModeClick() {
        if (night_mode_button.translationX != 0f) return
        val currentUiMode = bottomBarMenuListener.onToggleBrightnessClicked()
        // The button shows whatever mode the listener reports after toggling.
        night_mode_button.isNightModeActivated = currentUiMode == UiMode.NIGHT
    }

    override fun onClick(view: View) {
        val viewId = view.id

        // Ignore repeated clicks within a second, except on the forward button
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000 && viewId != R.id.forward) {
            return
        }

        // Runs before the specific callback for every accepted tap.
        bottomBarMenuListener.onMenuItemClicked()

        when (viewId) {
            R.id.menu -> {
                settingsViewPrefs.notifyMainMenuIndicatorClicked()
                // A currentState of 0 expands the bar; any other value collapses it.
                if (currentState == 0) expand() else collapse()
                bottomBarMenuListener.onMenuClicked()
            }

            R.id.back -> bottomBarMenuListener.onBackClicked()
            R.id.forward -> {
                // One button serves as either forward or home, depending on the state set by
                // updateForwardButtonState.
                if (forward.state == HomeButtonState.FORWARD) {
                    bottomBarMenuListener.onForwardClicked()
                } else {
                    bottomBarMenuListener.onHomeClicked()
                }
            }
            R.id.add_to_bookmarks -> bottomBarMenuListener.onAddToBookmarksClicked()
            R.id.tabs_button -> bottomBarMenuListener.onTabClickedClicked()
            R.id.addNewTab -> bottomBarMenuListener.onDownloadClickedClicked()
            R.id.history -> bottomBarMenuListener.onHistoriesClicked()
            R.id.bookmarks -> bottomBarMenuListener.onBookmarksClicked()
            R.id.share -> bottomBarMenuListener.onShareClicked()
            R.id.settings -> bottomBarMenuListener.onSettingsClicked()
            R.id.exit_button -> handleExitClick()
            R.id.night_mode_button -> handleNightModeClick()
        }

        lastClickTime = if (viewId != R.id.menu) {
            SystemClock.elapsedRealtime();
        } else {
            0
        }

        // The cast on the next line throws if the hosting context does not implement
        // FavoritesEditStateListener.
        closeKeyboard()
        (context as FavoritesEditStateListener).onFavoritesEditStateChange()

        if (viewId != R.id.menu) {
            // Only a menu tap leaves the bar in the state chosen above.
            collapse()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Listeners and offsets are skipped in the layout editor preview.
        if (!isInEditMode) {
            menu.setOnClickListener(this)
            back.setOnClickListener(this)
            forward.setOnClickListener(this)
            add_to_bookmarks.setOnClickListener(this)

            tabs_button.setOnClickListener(this)
            addNewTab.setOnClickListener(this)
            history.setOnClickListener(this)
            bookmarks.setOnClickListener(this)
            share.setOnClickListener(this)
            settings.setOnClickListener(this)

            exit_button.setOnClickListener(this)
            night_mode_button.setOnClickListener(this)

            // Parks each button a fifth of the display width off its rest position, for example
            // 216px on a 1080px-wide display.
            exit_button.translationX = displayWidth() / 5f
            night_mode_button.translationX = -(displayWidth() / 5f)
        }
    }

    override fun onParentConfigurationChanged() {
        // Buttons already at 0 keep their position. Returning here also skips the night mode
        // update. post defers the new offset until the view has been laid out under the new
        // configuration.
        if (exit_button.translationX == 0f) return
        exit_button.post {
            exit_button.translationX = exit_button.context.applicationContext.displayWidth() / 5f
        }

        if (night_mode_button.translationX == 0f) return
        night_mode_button.post {
            night_mode_button.translationX =
                -(night_mode_button.context.applicationContext.displayWidth() / 5f)
        }
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        if (isInIncognitoMode) {
            // The private and normal colors apply to both bars together, and the menu indicator is
            // refreshed afterwards.
            bottom_sub_menu.setColorAsBackground(com.caltarex.bottombarbase.R.color.colorBottomBarPrivate)
            bottom_menu.setColorAsBackground(com.caltarex.bottombarbase.R.color.colorBottomBarPrivate)
        } else {
            bottom_sub_menu.setColorAsBackground(com.caltarex.bottombarbase.R.color.colorBottomBarNormal)
            bottom_menu.setColorAsBackground(com.caltarex.bottombarbase.R.color.colorBottomBarNormal)
        }
        updateMenuIndicatorState()
    }

    fun updateBackButtonState() {
        val canGoBackward = bottomBarMenuListener.canGoBackwardOrShowSpeedDial()
        back.enable(canGoBackward)
    }

    fun updateForwardButtonState() {
        val hasHistory = bottomBarMenuListener.canGoForward()
        // With forward history the button acts as forward; otherwise it becomes home.
        forward.state = if (hasHistory) {
            HomeButtonState.FORWARD
        } else {
            HomeButtonState.HOME
        }
    }

    // Refreshes back first, then forward, each from the listener's current navigation state.
    fun updateNavigationButton() {
        updateBackButtonState()
        updateForwardButtonState()
    }
}
