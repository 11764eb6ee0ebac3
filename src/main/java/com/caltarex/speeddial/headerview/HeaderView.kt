/*
 * Builds the speed-dial header: it inflates its layout, adds the tile pager, and wires the
 * settings and premium-offer buttons. While the view is attached, it follows the theme subject and
 * a preferences listener. Both are removed on detach. Each emitted theme is applied on the UI
 * dispatcher, which hides the logo and sets the header image from a premium file, a user file or a
 * bundled drawable. When a premium theme is not allowed, the saved setting is reset to the default
 * theme instead. The premium-offer button is updated on attach and whenever a premium-related
 * preference changes.
 */
package com.caltarex.speeddial.headerview

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.extensions.addTo
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.common.utils.shouldShowSpeedDialPremiumOffer
import com.caltarex.common.utils.UI
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.extensions.gone
import com.caltarex.extensions.visible
import com.caltarex.qa.canRunPremiumFeaturesInDebugMode
import com.caltarex.speeddial.R
import com.caltarex.speeddial.SpeedDialEventsLogger
import com.caltarex.speeddial.SpeedDialSettings
import com.caltarex.speeddial.headerview.tiles.TilesPagerView
import com.caltarex.speeddial.theme.SpeedDialTheme
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.Subject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class HeaderView(
    context: Context,
    tilesPagerView: TilesPagerView,
    private val fsUtils: BaseFsUtils,
    private val speedDialThemeChangeSubject: Subject<SpeedDialTheme>,
    private val eventsLogger: SpeedDialEventsLogger,
    private val onSpeedDialSettingsClicked: () -> Unit,
    private val onPremiumSubscriptionGiftClicked: (() -> Unit)?,
    private val preferences: AlohaBrowserPreferences,
    private val applicationContextProvider: ApplicationContextProvider,
    private val defaultSpeedDialThemeProvider: DefaultSpeedDialThemeProvider,
    private val speedDialSettings: SpeedDialSettings,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val premiumInfoProvider: PremiumInfoProvider
) : FrameLayout(context), View.OnClickListener, Consumer<SpeedDialTheme>, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the theme subscription. clear() is used on detach rather than dispose(), so the
     * container can still take a new subscription when the view is attached again.
     */
    private val disposables = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_speed_dial_header, this)

        // The pager is added after the inflated content, so FrameLayout draws it on top.
        addView(tilesPagerView)

        findViewById<ImageButton>(R.id.speed_dial_settings_button).setOnClickListener(this)
    }

    private fun updatePremiumOffer() {
        // The offer appears only when the build type allows it and no premium is active; the click
        // listener is set only in that case.
        if (shouldShowPremiumOffer() && !premiumInfoProvider.isPremiumActive()) {
            findViewById<ImageButton>(R.id.speed_dial_premium_offer_button).visible()
            findViewById<ImageButton>(R.id.speed_dial_premium_offer_button).setOnClickListener(this)
        } else {
            findViewById<ImageButton>(R.id.speed_dial_premium_offer_button).gone()
        }
    }

    private fun shouldShowPremiumOffer(): Boolean {
        return buildConfigInfoProvider.getVersionType().shouldShowSpeedDialPremiumOffer()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The subscription and the preferences listener last only while the view is attached and
        // are undone in onDetachedFromWindow.
        speedDialThemeChangeSubject.subscribe(this).addTo(disposables)
        preferences.addPrefsListener(this)

        updatePremiumOffer()
    }

    private fun applyTheme(theme: SpeedDialTheme): Job {
        // Runs on the UI dispatcher so that the image views are changed on the main thread; accept
        // does not keep the returned Job.
        return GlobalScope.launch(UI) {
            findViewById<ImageView>(R.id.aloha_logo).gone()

            with(findViewById<ImageView>(R.id.header_image)) {
                scaleType = ImageView.ScaleType.CENTER_CROP

                when {
                    // The branches are checked in order. For example, a premium theme with premium
                    // inactive, a subscription already paid and no debug override matches neither
                    // of the first two branches, so it falls through to the user-image or
                    // bundled-drawable branch.
                    theme.isPremiumTheme && (premiumInfoProvider.isPremiumActive() || canRunPremiumFeaturesInDebugMode(false)) -> {
                        findViewById<ImageView>(R.id.header_image).setImageBitmap(SpeedDialTheme.getPremiumThemeImageBitmap(theme.id, applicationContextProvider, fsUtils))
                    }
                    theme.isPremiumTheme && !premiumInfoProvider.isPremiumActive() && !preferences.isUserPaidForSubscription() && !canRunPremiumFeaturesInDebugMode(false) -> {
                        // Only the saved setting changes here; the header image is left as it was.
                        speedDialSettings.speedDialTheme = defaultSpeedDialThemeProvider.getDefaultTheme()
                    }
                    theme.isUserTheme -> {
                        findViewById<ImageView>(R.id.header_image).setImageBitmap(SpeedDialTheme.getUserImageBitmap(fsUtils))
                    }
                    else -> {
                        findViewById<ImageView>(R.id.header_image).setImageResource(theme.drawableResId)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Both buttons share this listener, so the click is routed by view id.
        if (v?.id == R.id.speed_dial_settings_button) {
            eventsLogger.sendSpeedDialSettingsButtonClickedEvent()
            onSpeedDialSettingsClicked.invoke()
        } else if (v?.id == R.id.speed_dial_premium_offer_button) {
            onPremiumSubscriptionGiftClicked?.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        preferences.removePrefsListener(this)
        disposables.clear()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only premium-related keys trigger a refresh, so other preference writes cost nothing
        // here.
        if (premiumInfoProvider.isPremiumRelatedPefsKey(key)) {
            updatePremiumOffer()
        }
    }

    override fun accept(speedDialTheme: SpeedDialTheme) {
        // Each emitted theme starts a new coroutine.
        applyTheme(speedDialTheme)
    }
}
