/*
 * Shows the VPN settings screen: a horizontal feature list, auto start and phone-wide toggles, a
 * server country row and a connect button. Setup runs in two stages, with the list built in
 * onViewCreated and the toggles and click handling wired in onActivityCreated. Streams from the
 * view model, the premium helper and the VPN manager then keep the server name, the star icons,
 * the button and the status bar up to date. onClick sends each tap to the logger, and then to the
 * view model, navigation, the purchase screen or the VPN manager.
 */
package com.caltarex.vpn.settings.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.extensions.setStatusBarColor
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.extensions.gone
import com.caltarex.extensions.visible
import com.caltarex.rendererrecyclerview.RendererRecyclerViewAdapter
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.featureslist.VpnFeaturesRenderer
import com.caltarex.vpn.settings.featureslist.getVpnFeaturesList
import com.caltarex.vpn.settings.viewmodel.VpnSettingsViewModel.VpnButtonState
import com.caltarex.vpnclient.VpnClientState
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.vpn_settings_fragment.*

class VpnSettingsFragment : BaseVpnSettingsFragment(), View.OnClickListener {

    // The adapter belongs to the fragment, not its view, so it is kept while the view is rebuilt;
    // setupFeaturesList resets its items each time.
    private val featuresAdapter = RendererRecyclerViewAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.vpn_settings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFeaturesList()
        // Asks the framework to keep this fragment instance across configuration changes, so
        // fields such as featuresAdapter survive while the view is recreated.
        retainInstance = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after the view exists because it reaches views through synthetic properties
        // bound to the inflated layout.
        setupViews()
        setTitle(stringProvider.getString(R.string.vpn_settings_title))
        vpnSettingsLogger.sendVpnSettingsScreenShownEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearSettingsViewModel()
    }

    private fun clearSettingsViewModel() {
        settingsViewModel.onCleared()
    }

    private fun setupViews() {
        // Consume all touches on the root so they don't reach views underneath
        vpnsettings.setOnTouchListener { _, _ -> true }

        // The toggles store their on/off state in isEnabled, which is read here from the saved
        // settings and flipped in onClick.
        vpn_auto_start.isEnabled = settingsViewModel.isVpnAutoStartEnabled()
        vpn_phone_wide.isEnabled = settingsViewModel.isVpnPhoneWideEnabled()

        vpn_auto_start.setOnClickListener(this)
        vpn_phone_wide.setOnClickListener(this)
        vpn_countries.setOnClickListener(this)
        vpn_button.setOnClickListener(this)

        // The star icon is chosen by the current star type. Later changes arrive through
        // getPremiumStarsObservable and updatePremiumStarDrawable.
        vpn_auto_start.setDrawableEnd(
            premiumSettingsHelper.getPremiumStarDrawable(
                requireContext(),
                premiumSettingsHelper.getPremiumStarType()
            )
        )
        vpn_phone_wide.setDrawableEnd(
            premiumSettingsHelper.getPremiumStarDrawable(
                requireContext(),
                premiumSettingsHelper.getPremiumStarType()
            )
        )
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        // The parent's subscriptions are added first. Every subscription here goes into the shared
        // disposable, so they are all released together with it.
        super.subscribeToObservables(compositeDisposable)
        compositeDisposable.addAll(
            settingsViewModel.getVpnServerNameObservable().subscribe { value ->
                vpn_countries.setTextDescription(value)
            },
            premiumSettingsHelper.getPremiumStarsObservable().subscribe { value ->
                updatePremiumStarDrawable(premiumStarType = value)
            },
            vpnManager.vpnStatusObservable.subscribe { value ->
                updateVpnState(value)

                // Only CONNECTED gets the primary colour. Every other state, including CONNECTING,
                // uses black.
                if (value == VpnClientState.CONNECTED) {
                    requireActivity().setStatusBarColor(R.color.colorPrimary)
                } else {
                    requireActivity().setStatusBarColor(R.color.colorBlack)
                }
            }
        )
    }

    private fun updatePremiumStarDrawable(premiumStarType: Int) {
        // Skips the update when the fragment has no context, because a subscription can fire while
        // the fragment is detached.
        context?.let { context ->
            val premiumStarDrawable = premiumSettingsHelper.getPremiumStarDrawable(context, premiumStarType)
            vpn_auto_start.setDrawableEnd(premiumStarDrawable)
            vpn_phone_wide.setDrawableEnd(premiumStarDrawable)
        }
    }

    // CONNECTING and DISCONNECTING both show the disabled spinner, so the VPN cannot be toggled
    // mid-transition. Any other state leaves the button as it was.
    private fun updateVpnState(vpnClientState: VpnClientState) {
        when (vpnClientState) {
            VpnClientState.DISABLED -> {
                updateButtonState(VpnButtonState.CONNECT)
            }
            VpnClientState.CONNECTING -> {
                updateButtonState(VpnButtonState.CONNECTING)
            }
            VpnClientState.CONNECTED -> {
                updateButtonState(VpnButtonState.DISCONNECT)
            }
            VpnClientState.DISCONNECTING -> {
                updateButtonState(VpnButtonState.CONNECTING)
            }
            else -> { /* Do nothing */ }
        }
    }

    private fun updateButtonState(buttonState: VpnButtonState) {
        when (buttonState) {
            VpnButtonState.CONNECT -> {
                vpn_button.isEnabled = true
                vpn_button_label.visible()
                vpn_button_progress_bar.gone()
                vpn_button.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_vpn_connect)
                vpn_button_label.text = stringProvider.getString(R.string.vpn_settings_connect)
                vpn_button_label.setTextColor(Color.BLACK)
            }
            VpnButtonState.CONNECTING -> {
                vpn_button.isEnabled = false
                vpn_button_label.gone()
                vpn_button_progress_bar.visible()
                // The label's text and colour are left alone because the label is hidden. The next
                // CONNECT or DISCONNECT sets them again.
                vpn_button.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_vpn_connecting)
            }
            VpnButtonState.DISCONNECT -> {
                vpn_button.isEnabled = true
                vpn_button_label.visible()
                vpn_button_progress_bar.gone()
                vpn_button.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_vpn_disconnect)
                vpn_button_label.text = stringProvider.getString(R.string.vpn_settings_disconnect)
                vpn_button_label.setTextColor(Color.WHITE)
            }
        }
    }

    private fun setupFeaturesList() {
        vpn_features_recycler_view.overScrollMode = View.OVER_SCROLL_NEVER
        vpn_features_recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Registering only when absent matters because the adapter outlives the view, while this
        // method runs for every new view.
        featuresAdapter.registerRendererIfNotRegistered(VpnFeaturesRenderer(requireContext(), stringProvider))
        vpn_features_recycler_view.adapter = featuresAdapter
        featuresAdapter.setItems(getVpnFeaturesList())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vpn_countries -> {
                vpnSettingsLogger.sendVpnSelectCountryClickedEvent()
                openServerLocation()
            }
            R.id.vpn_auto_start -> {
                vpnSettingsLogger.sendVpnAutoStartClickedEvent()
                // Only premium users can flip and save this toggle. Other users see it forced off
                // and are sent to the purchase screen, and no setting is written.
                if (settingsViewModel.isPremiumActive()) {
                    // For example, true becomes false, and false is then saved through
                    // setVpnAutoStartEnabled.
                    vpn_auto_start.isEnabled = !vpn_auto_start.isEnabled
                    settingsViewModel.setVpnAutoStartEnabled(vpn_auto_start.isEnabled)
                } else {
                    vpn_auto_start.isEnabled = false
                    buySubscriptionScreenStarter.showBuySubscriptionScreen("VPN Auto start")
                }
            }
            R.id.vpn_phone_wide -> {
                vpnSettingsLogger.sendVpnPhoneWideClickedEvent()
                // Uses the same premium gate as auto start, with its own label for the purchase
                // screen.
                if (settingsViewModel.isPremiumActive()) {
                    vpn_phone_wide.isEnabled = !vpn_phone_wide.isEnabled
                    settingsViewModel.setVpnPhoneWideEnabled(vpn_phone_wide.isEnabled)
                } else {
                    vpn_phone_wide.isEnabled = false
                    buySubscriptionScreenStarter.showBuySubscriptionScreen("VPN phone wide")
                }
            }
            R.id.vpn_button -> {
                // The button is not changed here. Its new look arrives through vpnStatusObservable
                // and updateVpnState.
                vpnManager.toggleVpn("settings")
            }
        }
    }

    private fun openServerLocation() {
        findNavController().safeNavigate(R.id.action_vpnSettingsFragment_to_vpnServerLocationFragment)
    }
}
