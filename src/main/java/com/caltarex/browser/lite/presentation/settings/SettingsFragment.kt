/*
 * Shows the settings list and routes its taps. onViewCreated sets the three switch rows from
 * AlohaBrowserPreferences and registers this fragment as the click listener on ten rows. onClick
 * then either navigates through the fragment's NavController or copies a switch row's state back
 * to preferences. Ioc.inject(this) runs in onCreate, ahead of both view callbacks that read the
 * @Inject fields. The one ImagePicker is shared with the speed-dial themes view, and results from
 * the chooser it starts come back through this fragment's onActivityResult.
 */
package com.caltarex.browser.lite.presentation.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.settings.speed_dial_themes.SpeedDialThemesView
import com.caltarex.common.browser.presentation.settings.SettingItemView
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.view.BaseFragment
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import com.caltarex.loggers.implmentation.SettingsEventLogger
import com.ioc.Ioc
import javax.inject.Inject

/**
 * The settings screen: entries to the other settings screens, the speed-dial theme picker and the
 * app's own switches.
 */
class SettingsFragment : BaseFragment(), View.OnClickListener {

    @Inject
    lateinit var preferences: AlohaBrowserPreferences

    @Inject
    lateinit var settingsEventLogger: SettingsEventLogger

    @Inject
    lateinit var noAdsPurchaseScreenLogger: NoAdsPurchaseScreenLogger

    /**
     * Built with the fragment, so it exists before the view does. It keeps the pending callback
     * between pickImage and onActivityResult, so the same instance must serve both.
     */
    private val imagePicker = ImagePicker(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit fields throw if they are read unset. onViewCreated and onClick both read
        // them, and onCreate runs before either.
        Ioc.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setTitle(R.string.settings_name)
        // The picker starts its chooser from this fragment, so the result arrives in
        // onActivityResult below, which forwards it to this same picker.
        view.findViewById<SpeedDialThemesView>(R.id.speed_dial_themes).imagePicker = imagePicker
        // A switch row's isEnabled carries its state: it is set from preferences here, and onClick
        // copies it back to preferences.
        row(R.id.exit_confirmation_switch).isEnabled = preferences.shouldShowExitConfirmation
        row(R.id.start_page_switch).isEnabled = preferences.showStartPageOnStartApp
        row(R.id.frequently_visited_switch).isEnabled = preferences.isFrequentlyVisitedEnabled()
        // All ten rows, screen entries and switches alike, share this fragment as listener and are
        // told apart by view id in onClick.
        listOf(R.id.privacy, R.id.news_settings, R.id.news_country, R.id.language, R.id.feedback, R.id.remove_ads,
            R.id.vpn_cross_promo, R.id.exit_confirmation_switch, R.id.start_page_switch, R.id.frequently_visited_switch)
            .forEach { row(it).setOnClickListener(this) }
    }

    /**
     * Looks the row up in the current view on each call. requireView throws when there is no view,
     * so use this only while the view exists.
     */
    private fun row(id: Int) = requireView().findViewById<SettingItemView>(id)

    override fun onClick(view: View) {
        when (view.id) {
            R.id.privacy -> navigate(SettingsFragmentDirections.actionSettingsFragmentToPrivacySettingsFragment())
            R.id.news_settings -> navigate(SettingsFragmentDirections.actionSettingsFragmentToNewsSettingsFragment())
            R.id.news_country -> navigate(SettingsFragmentDirections.actionSettingsFragmentToFeedCountryChooserFragment())
            R.id.language -> navigate(SettingsFragmentDirections.actionSettingsFragmentToAppLanguageFragment())
            // Feedback, remove ads and the VPN cross-promo log an event before navigating. The
            // other four screen entries navigate without logging.
            R.id.feedback -> {
                settingsEventLogger.sendOpenScreenFeedbackEvent()
                navigate(SettingsFragmentDirections.actionSettingsFragmentToFeedbackFragment())
            }
            R.id.remove_ads -> {
                noAdsPurchaseScreenLogger.sendNoAdsScreenOpenFromSettingsEvent()
                navigate(SettingsFragmentDirections.actionGlobalNoAdsInAppsFragment())
            }
            R.id.vpn_cross_promo -> {
                settingsEventLogger.sendSettingsMainAlohaCrossPromoLinkClickEvent()
                navigate(SettingsFragmentDirections.actionGlobalAlohaVpnCrossPromoFragment())
            }
            // Each switch case stores the row's isEnabled value as it stands when the click
            // arrives.
            R.id.exit_confirmation_switch -> preferences.shouldShowExitConfirmation = row(R.id.exit_confirmation_switch).isEnabled
            R.id.start_page_switch -> preferences.showStartPageOnStartApp = row(R.id.start_page_switch).isEnabled
            R.id.frequently_visited_switch -> preferences.setFrequentlyVisitedEnabled(row(R.id.frequently_visited_switch).isEnabled)
        }
    }

    private fun navigate(directions: NavDirections) {
        findNavController().safeNavigate(directions)
    }

    /**
     * The image chooser started by the theme picker answers here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ImagePicker returns false for any request code other than its own, and only those
        // results reach the base class.
        if (!imagePicker.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
