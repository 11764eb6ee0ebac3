/*
 * Implements the speed-dial address bar, which changes its side margins, height and shadow as its
 * vertical position changes, and adds a grid of search engines that slides out below it.
 * updateLayout turns a target y into bar height, margins, shadow size and grid offset. Expanding
 * or collapsing the grid animates the shadow height and the grid's translation together, and a
 * flag blocks new toggles and locks scrolling while the grid animates. Picking an engine in the
 * grid comes back through onSpeedDialSearchEngineChanged, which updates the hint, the icon and the
 * view model and then collapses the grid. Both setText overloads discard incoming text unless it
 * comes from a suggestion.
 */
package com.caltarex.browser.addressbar

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import com.caltarex.browser.addressbar.elements.LockIconView
import com.caltarex.browser.addressbar.elements.VpnIconView
import com.caltarex.browser.addressbar.searchengine.SearchEngineChangeListener
import com.caltarex.browser.addressbar.searchengine.SearchEnginesGridStateListener
import com.caltarex.browser.addressbar.searchengine.SearchEnginesGridView
import com.caltarex.browser.addressbar.searchengine.SearchEnginesLayoutParams
import com.caltarex.browser.addressbar.searchengine.SearchEnginesViewModel
import com.caltarex.browser.addressbar.searchengine.SearchEnginesViewModelFactory
import com.caltarex.browser.addressbar.state.ContentState
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.common.utils.ui
import com.caltarex.common.utils.URLHelpers
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.extensions.dimen
import com.caltarex.extensions.density
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.isRtl
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.implmentation.SearchEngineEventLogger
import com.caltarex.suggestions.search_engine.SearchEngine
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider
import com.caltarex.suggestions.search_engine.SearchSettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AddressBarGeometry

@SuppressLint("ViewConstructor")
class SpeedDialAddressBar(context: Context) : BaseAddressBar(context), SearchEngineChangeListener {

    /**
     * Holds the grid's collapsed and expanded translations and its height, and tracks whether the
     * grid is shown. Its state is flipped before each animation starts, so
     * isSearchSystemsListShown gives the target state, not the one on screen.
     */
    private val searchEnginesLayoutParams = SearchEnginesLayoutParams(
        dimen(R.dimen.search_systems_collapsed_translation),
        dimen(R.dimen.search_systems_expanded_translation),
        dimen(R.dimen.search_systems_layout_height),
    )

    /**
     * True from an animation's start callback until its end or cancel. The setter asks
     * scrollLocker to lock scrolling on true and unlock it on false, and does nothing while no
     * locker is set.
     */
    private var searchEnginesGridAnimationInProgress: Boolean = false
        set(value) {
            field = value
            if (value) {
                scrollLocker?.requestScrollLock()
            } else {
                scrollLocker?.requestScrollUnlock()
            }
        }

    /**
     * Optional, and set from outside. While it is null, grid animations run without any scroll
     * locking.
     */
    var scrollLocker: SpeedDialScrollLocker? = null

    /**
     * Geometry for the bar as it moves: the maxMargin threshold, expanded and collapsed heights,
     * and the shadow offsets that updateLayout reads.
     */
    private val geometry: AddressBarGeometry = AddressBarGeometry(
        density(16),
        dimen(R.dimen.speed_dial_address_bar_height),
        dimen(R.dimen.address_bar_height),
        dimen(R.dimen.speed_dial_address_bar_initial_translation_y),
        dimen(R.dimen.speed_dial_address_bar_shadow_initial_translation_y),
        dimen(R.dimen.speed_dial_address_bar_initial_translation_y) -
            dimen(R.dimen.speed_dial_address_bar_shadow_initial_translation_y),
        density(12),
    )

    /**
     * On expand, the grid is made opaque at the start so it is visible while it slides, and is
     * marked EXPANDED only on a normal end. A cancel only clears the busy flag.
     */
    private val showSearchEnginesAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
            searchEnginesGridAnimationInProgress = true
            findViewById<SearchEnginesGridView>(R.id.search_systems).alpha = 1f
        }

        override fun onAnimationEnd(animation: Animator?) {
            searchEnginesGridAnimationInProgress = false
            findViewById<SearchEnginesGridView>(R.id.search_systems).setState(SearchEnginesGridView.State.EXPANDED)
        }

        override fun onAnimationCancel(animation: Animator?) {
            searchEnginesGridAnimationInProgress = false
        }

        override fun onAnimationRepeat(animation: Animator?) {}
    }

    /**
     * On collapse, the grid is marked COLLAPSED at once but stays visible during the slide, and
     * becomes transparent only on a normal end. A cancel leaves it opaque.
     */
    private val hideSearchEnginesAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
            searchEnginesGridAnimationInProgress = true
            findViewById<SearchEnginesGridView>(R.id.search_systems).setState(SearchEnginesGridView.State.COLLAPSED)
        }

        override fun onAnimationEnd(animation: Animator?) {
            searchEnginesGridAnimationInProgress = false
            findViewById<SearchEnginesGridView>(R.id.search_systems).alpha = 0f
        }

        override fun onAnimationCancel(animation: Animator?) {
            searchEnginesGridAnimationInProgress = false
        }

        override fun onAnimationRepeat(animation: Animator?) {}
    }

    /**
     * The bar starts at its initial offset. The engine button toggles the grid, and any tap while
     * an animation runs is dropped so the two animations never overlap.
     */
    init {
        translationY = dimen(R.dimen.speed_dial_address_bar_initial_translation_y).toFloat()
        findViewById<ImageButton>(R.id.current_search_system_button).setOnClickListener {
            if (searchEnginesGridAnimationInProgress) {
                return@setOnClickListener
            }

            if (searchEnginesLayoutParams.isSearchSystemsListShown) {
                collapseSearchEngineList()
            } else {
                expandSearchEngineList()
            }
        }
        findViewById<SearchEnginesGridView>(R.id.search_systems).setSearchEngineChangeListener(this)
    }

    /**
     * When focus is lost, the text is cleared without a search callback, then the coroutine waits
     * 500 ms. If the view has regained focus by then, the base handling is skipped. When focus is
     * gained, the base handler runs right away.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        launch(ui) {
            if (!hasFocus) {
                setText("", skipSearchCallback = true, isFromSuggestion = false)
                delay(500)
                if (v.hasFocus()) return@launch
            }
            super.onFocusChange(v, hasFocus)
        }
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        super.onIncognitoModeChanged(isInIncognitoMode)
        updateBackgroundDrawable()
    }

    /**
     * Picks the sticky background only when the container height equals collapsedHeight exactly.
     * Any other height, including heights between the two extremes, gets the normal background.
     * Container and grid always get the same drawable.
     */
    private fun updateBackgroundDrawable() {
        val resId: Int = if (findViewById<ConstraintLayout>(R.id.edit_text_container).layoutParams.height ==
            geometry.collapsedHeight
        ) {
            if (privacySettings.isIncognito()) R.drawable.address_bar_background_sticky_incognito
            else R.drawable.address_bar_background_sticky
        } else {
            if (privacySettings.isIncognito()) R.drawable.address_bar_background_incognito
            else R.drawable.address_bar_background
        }
        container.setBackgroundResource(resId)
        findViewById<SearchEnginesGridView>(R.id.search_systems).setBackgroundResource(resId)
    }

    /**
     * Any change to the search text closes the grid.
     */
    override fun notifySearchTextChanged() {
        hideSearchEngines()
    }

    /**
     * With no entered text, the base collapse runs after 10 ms. Otherwise the text is cleared
     * first, listeners and the clear button are updated, and the collapse waits 500 ms. An open
     * grid is hidden after 800 ms, which is after either delay.
     */
    override fun collapse() {
        var collapseDelay = 10L
        if (enteredTextLength != 0) {
            setSearchTextWithoutSearchCallback("")
            onSearchTextChanged("", false)
            updateClearButtonState()
            collapseDelay = 500L
        }
        postDelayed({ super.collapse() }, collapseDelay)
        if (isSearchEnginesGridShown()) {
            postDelayed({ hideSearchEngines() }, 800)
        }
    }

    /**
     * True when the bar is above maxMargin but not at exactly 0, so it is partway through its
     * transition. Negative y also returns true.
     */
    fun shouldScrollToStableState() = y < geometry.maxMargin && y != 0f

    /**
     * Forcing the update rewrites every property, even ones that already match the current y.
     */
    fun forceUpdateLayout() = updateLayout(y, force = true)

    /**
     * Above maxMargin the bar gets full height and full margins. At or below it, the margin equals
     * targetY and the height grows linearly from collapsedHeight. For example, with
     * collapsedHeight 40, expandedHeight 56, maxMargin 16 and targetY 8, the margin is 8 and the
     * height is 40 + 16 × 0.5 = 48. Each property is written only when it changed or force is set,
     * which avoids needless layout passes.
     */
    fun updateLayout(
        targetY: Float,
        force: Boolean = false
    ) {
        val translationDiff = targetY - geometry.shadowTranslationOffset
        val newHeight: Float
        val newMargin: Int
        val targetShadowHeight: Int
        if (targetY > geometry.maxMargin) {
            newHeight = geometry.expandedHeight
            newMargin = geometry.maxMargin
            targetShadowHeight = geometry.shadowHeightOffset
        } else {
            // Near the top the bar narrows its margins and shrinks toward the collapsed height
            val progress = targetY.toInt()
            val interpolatedHeight = geometry.expandedHeight - geometry.collapsedHeight
            newMargin = progress
            newHeight = geometry.collapsedHeight + interpolatedHeight * (progress.toFloat() / geometry.maxMargin)
            targetShadowHeight = geometry.shadowHeightOffset - 2
        }
        val searchSystemsTranslation = searchEnginesLayoutParams.getTargetTranslationY(getAddressBarHeightDiff())
        // Zero when margins are at maximum and negative as they narrow. For example, newMargin 8
        // with maxMargin 16 gives -8, so the shadow reaches beyond the bar's sides.
        val shadowMargin = newMargin - geometry.maxMargin
        // The shadow covers the container, the visible part of the grid and an extra offset.
        val shadowHeight = targetShadowHeight + findViewById<ConstraintLayout>(R.id.edit_text_container).layoutParams.height +
            searchEnginesLayoutParams.getVisibleHeight(getAddressBarHeightDiff(), getAddressBarHeight(), this)

        if (force || y != targetY) {
            y = targetY
        }
        if (force || shadowView?.translationY != translationDiff) {
            shadowView?.translationY = translationDiff
        }
        if (force || (layoutParams as CoordinatorLayout.LayoutParams).leftMargin != newMargin) {
            (layoutParams as CoordinatorLayout.LayoutParams).run {
                // The same margin is applied on both sides, so the bar stays centred.
                setMargins(
                    newMargin,
                    0,
                    newMargin,
                    0,
                )
                // The params object is assigned back to the view so that the change is applied.
                layoutParams = this
            }
        }
        if (force || findViewById<ConstraintLayout>(R.id.edit_text_container).layoutParams.height != newHeight.toInt()) {
            findViewById<ConstraintLayout>(R.id.edit_text_container).run {
                layoutParams = layoutParams.apply {
                    height = newHeight.toInt()
                }
            }
        }
        val searchSystems = findViewById<SearchEnginesGridView>(R.id.search_systems)
        if (force || searchSystems.translationY != searchSystemsTranslation) {
            searchSystems.translationY = searchSystemsTranslation
        }
        if (force || shadowView?.layoutParams?.height != shadowHeight) {
            shadowView?.layoutParams = shadowView?.layoutParams.apply {
                this?.height = shadowHeight
            }
        }
        if (force || (shadowView?.layoutParams as? CoordinatorLayout.LayoutParams)?.leftMargin != shadowMargin) {
            shadowView?.layoutParams = (shadowView?.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
                setMargins(shadowMargin, 0, shadowMargin, 0)
            }
        }
    }

    /**
     * Does nothing while shadowView is null. The animators call this on every frame.
     */
    private fun setShadowHeight(newHeight: Int) {
        shadowView?.run {
            layoutParams = shadowView?.layoutParams.apply {
                this?.height = newHeight
            }
        }
    }

    override val container: ConstraintLayout get() = findViewById(R.id.edit_text_container)

    override val editText: EditText get() = findViewById(R.id.edit_text)

    override val clearIcon: ImageView get() = findViewById(R.id.clear_icon)

    override val clearIconSeparator: View get() = findViewById(R.id.qr_vertical_divider)

    override val secureIcon: LockIconView get() = findViewById(R.id.secure_icon)

    override val qrCodeIcon: ImageButton get() = findViewById(R.id.qr_code_button)

    /**
     * These two states tell the base class that this bar is the speed-dial variant.
     */
    override val expandedState get() = ContentState.SPEED_DIAL_EXPANDED

    override val collapsedState get() = ContentState.SPEED_DIAL_COLLAPSED

    override val isSpeedDialAddressBar: Boolean = true

    /**
     * Fixed base drawables. The sticky variants are chosen only in updateBackgroundDrawable.
     */
    override fun getBackgroundDrawableResId(): Int {
        return R.drawable.address_bar_background
    }

    override fun getIncognitoBackgroundDrawableResId(): Int {
        return R.drawable.address_bar_background_incognito
    }

    override val vpnIcon: VpnIconView
        get() = findViewById(R.id.vpn_icon)

    override val vpnIconSeparator: View
        get() = findViewById(R.id.vpn_vertical_divider)

    fun isSearchEnginesGridShown() = searchEnginesLayoutParams.isSearchSystemsListShown

    /**
     * Returns at once if the grid is already hidden or an animation is running. The state is
     * flipped before the target translation is read from the same object. The shadow shrinks by
     * the grid height over 250 ms while the grid slides for 300 ms.
     */
    fun collapseSearchEngineList() {
        if (!searchEnginesLayoutParams.isSearchSystemsListShown || searchEnginesGridAnimationInProgress) {
            return
        }

        searchEnginesLayoutParams.collapse()

        // With no shadowView this is 0 and the animator runs toward a negative value, but
        // setShadowHeight then writes nothing.
        val shadowLayoutParams = shadowView?.layoutParams?.height ?: 0
        val shadowViewAnimator = ValueAnimator.ofInt(
            shadowLayoutParams,
            shadowLayoutParams - dimen(R.dimen.search_systems_layout_height),
        )
        shadowViewAnimator.addUpdateListener {
            val newHeight = it.animatedValue as Int
            setShadowHeight(newHeight)
        }
        shadowViewAnimator.setDuration(250)
        shadowViewAnimator.start()

        // Each call sets its own listener on the view's property animator, replacing the one from
        // the previous toggle.
        findViewById<SearchEnginesGridView>(R.id.search_systems).animate()
            .translationY(searchEnginesLayoutParams.getTargetTranslationY(getAddressBarHeightDiff()))
            .setDuration(300)
            .setListener(hideSearchEnginesAnimatorListener)
            .start()
    }

    fun hideSearchEngines() {
        collapseSearchEngineList()
    }

    /**
     * Mirrors collapseSearchEngineList, but grows the shadow by the grid height over 350 ms. In
     * incognito mode the shadow animation starts 50 ms late.
     */
    fun expandSearchEngineList() {
        if (searchEnginesLayoutParams.isSearchSystemsListShown || searchEnginesGridAnimationInProgress) {
            return
        }

        searchEnginesLayoutParams.expand()

        val shadowLayoutParams = shadowView?.layoutParams?.height ?: 0

        val shadowViewAnimator = ValueAnimator.ofInt(
            shadowLayoutParams,
            shadowLayoutParams + dimen(R.dimen.search_systems_layout_height),
        )
        shadowViewAnimator.addUpdateListener {
            val newHeight = it.animatedValue as Int
            setShadowHeight(newHeight)
        }
        if (privacySettings.isIncognito()) {
            shadowViewAnimator.startDelay = 50
        }
        shadowViewAnimator.setDuration(350)
        shadowViewAnimator.start()

        findViewById<SearchEnginesGridView>(R.id.search_systems).animate()
            .translationY(searchEnginesLayoutParams.getTargetTranslationY(getAddressBarHeightDiff()))
            .setDuration(300)
            .setListener(showSearchEnginesAnimatorListener)
            .start()
    }

    /**
     * The bar takes the full width and is capped at its maximum layout height, and children are
     * clipped to it. In RTL layouts the container's layout transitions are switched off.
     */
    override fun inflateView() {
        val addressBarViewLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.dimen(R.dimen.speed_dial_address_bar_layout_max_height),
        )
        this.clipToPadding = true
        this.clipChildren = true
        inflate(context, R.layout.constraint_view_speed_dial_address_bar, this)
        layoutParams = addressBarViewLayoutParams
        if (context.isRtl) {
            this.container.layoutTransition = null
        }
    }

    /**
     * When not in portrait, the layout is reset to y 0. That takes the lower branch of
     * updateLayout with margin 0 and height collapsedHeight.
     */
    override fun onParentConfigurationChanged() {
        if (!isPortrait()) {
            updateLayout(0f)
        }
        findViewById<SearchEnginesGridView>(R.id.search_systems).onParentConfigurationChanged()
    }

    fun setAddressBarListenerListener(addressBarListener: AddressBarListener) {
        setListener(addressBarListener)
    }

    /**
     * Called by the grid when the user picks an engine. The hint and the button icon change at
     * once, the grid closes, and the choice is then passed to the view model.
     */
    override fun onSpeedDialSearchEngineChanged(searchEngine: SearchEngine) {
        setHintText(context.getString(R.string.address_bar_hint_search_with, searchEngine.displayName))
        findViewById<ImageButton>(R.id.current_search_system_button).setImageResource(searchEngine.smallIconResId)
        collapseSearchEngineList()
        viewModel.setSearchEngine(searchEngine)
    }

    /**
     * Undoes an engine choice on the grid, the hint, the button icon and the view model.
     */
    fun resetSearchEngine() {
        findViewById<SearchEnginesGridView>(R.id.search_systems).resetSearchEngine()
        resetHint()
        findViewById<ImageButton>(R.id.current_search_system_button).setImageResource(R.drawable.ic_address_bar_search_small)
        viewModel.resetSearchEngine()
    }

    private fun getAddressBarHeight() = container.layoutParams.height

    /**
     * Expanded height minus the current container height, plus 1 dp. For example, 56 expanded and
     * 48 current gives 8 plus 1 dp. The grid's target translation and visible height depend on
     * this value.
     */
    private fun getAddressBarHeightDiff() = geometry.expandedHeight - getAddressBarHeight() + container.density(1)

    fun setSearchEnginesGridStateListener(searchEnginesGridStateListener: SearchEnginesGridStateListener?) {
        searchEnginesLayoutParams.setSearchEnginesGridStateListener(searchEnginesGridStateListener)
    }

    /**
     * The grid gets its own SearchEnginesViewModel, created directly from a new factory, before
     * the base class is set up with the shared dependencies.
     */
    override fun setupWith(
        preferences: AlohaBrowserPreferences,
        currentTabInfoProvider: CurrentTabInfoProvider,
        privacySettings: PrivacySettings,
        searchSettings: SearchSettings,
        searchEnginesListProvider: SearchEnginesListProvider,
        incognitoModeSettings: IncognitoModeSettings,
        secureStateManager: SecureStateManager,
        urlHelpers: URLHelpers,
        addressBarViewModelFactory: ViewModelProvider.Factory,
        buildConfigInfoProvider: BuildConfigInfoProvider,
        vpnStatusProvider: VpnStatusProvider,
        httpSiteInfoClickListener: HttpSiteInfoClickListener,
        remoteLogger: RemoteLogger,
        searchEngineEventLogger: SearchEngineEventLogger,
        premiumInfoProvider: PremiumInfoProvider,
    ) {
        findViewById<SearchEnginesGridView>(R.id.search_systems).setupWith(
            SearchEnginesViewModelFactory(searchSettings, searchEnginesListProvider, preferences)
                .create(SearchEnginesViewModel::class.java),
            searchEngineEventLogger
        )

        super.setupWith(
            preferences,
            currentTabInfoProvider,
            privacySettings,
            searchSettings,
            searchEnginesListProvider,
            incognitoModeSettings,
            secureStateManager,
            urlHelpers,
            addressBarViewModelFactory,
            buildConfigInfoProvider,
            vpnStatusProvider,
            httpSiteInfoClickListener,
            remoteLogger,
            searchEngineEventLogger,
            premiumInfoProvider = premiumInfoProvider,
        )
    }

    /**
     * Whatever text is passed, the base class always receives an empty string.
     */
    override fun setText(text: String?) {
        super.setText("")
    }

    override fun setText(
        text: String?,
        skipSearchCallback: Boolean,
        isFromSuggestion: Boolean
    ) {
        // Text goes through only when it comes from a suggestion. Otherwise it is replaced with an
        // empty string, with the callback flags kept.
        super.setText(if (isFromSuggestion) text else "", skipSearchCallback, isFromSuggestion)
    }

}
