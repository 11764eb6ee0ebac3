/*
 * Settings screen that lists VPN server countries in a single-choice list fed by
 * vpnServerLocationViewModel. onViewCreated blocks touches on the root, then registers four
 * renderers and attaches the adapter. subscribeToObservables pushes list content into the adapter,
 * mirrors the selected server as the adapter's selection and forwards buy-subscription requests.
 * Country clicks go to the view model, and the request-country row navigates to a request screen
 * carrying the available countries.
 */
package com.caltarex.vpn.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.rendererrecyclerview.SingleChoiceRendererRecyclerViewAdapter
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.renderer.CountryRenderer
import com.caltarex.vpn.settings.countrieslist.renderer.HeaderRenderer
import com.caltarex.vpn.settings.countrieslist.renderer.RequestCountryRenderer
import com.caltarex.vpn.settings.countrieslist.renderer.SeparatorRenderer
import com.crashlytics.android.Crashlytics
import io.reactivex.disposables.CompositeDisposable

class VpnServerLocationFragment : BaseVpnSettingsFragment() {

    /**
     * Created with the fragment, so each new instance starts with an empty adapter until the list
     * observable emits.
     */
    private val adapter = SingleChoiceRendererRecyclerViewAdapter()

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        adapter.registerRendererIfNotRegistered(CountryRenderer(requireContext()) { selectedServer ->
            vpnServerLocationViewModel.onVpnServerClicked(selectedServer)
        })

        // The header shows the premium star drawable for the current star type.
        adapter.registerRendererIfNotRegistered(HeaderRenderer(
            requireContext(),
            premiumSettingsHelper.getPremiumStarDrawable(requireContext(), premiumSettingsHelper.getPremiumStarType()))
        )

        adapter.registerRendererIfNotRegistered(
            RequestCountryRenderer(
                requireContext(),
                stringProvider
            ) {
                navigateToRequestFragment()
            })

        adapter.registerRendererIfNotRegistered(SeparatorRenderer(requireContext()))
        recyclerView.adapter = adapter
    }

    private fun navigateToRequestFragment() {
        // Any exception from building the arguments or navigating is logged and swallowed, which
        // leaves the user on this screen.
        try {
            findNavController().safeNavigate(
                R.id.action_vpnServerLocationFragment_to_vpnServerLocationRequestFragment,
                VpnServerLocationRequestFragmentArgs(vpnServerLocationViewModel.getListOfAvailableCountries().toTypedArray()).toBundle())
        } catch (exception: Exception) {
            // The nested try stops a failing crash reporter from escaping; the stack trace is
            // printed either way.
            try {
                Crashlytics.logException(exception)
            } catch (e: Exception) {}
            exception.printStackTrace()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(stringProvider.getString(R.string.vpn_settings_country_title))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vpn_server_location_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The instance and its adapter are recreated on configuration changes.
        retainInstance = false
        // Swallow touches so they don't reach the views below
        requireView().findViewById<FrameLayout>(R.id.fragment_root_layout)
            .setOnTouchListener(TouchBlocker)
        setupRecyclerView()
    }

    /**
     * All three subscriptions are added to the given container, which owns their disposal.
     */
    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        compositeDisposable.addAll(
            vpnServerLocationViewModel.getVpnCountriesListContentObservable().subscribe {
                // Replaces the whole item list on each emission.
                adapter.setItems(it)
            },
            vpnServerLocationViewModel.getSelectedVpnServerObservable().subscribe {
                // Finds the emitted server among the current items by equality; if it is not there
                // yet, for example before the list arrives, nothing is selected.
                val allItems = adapter.getAllItems()
                val itemIndex = allItems.indexOf(it)
                val rawItemsSize = allItems.size
                if (itemIndex >= 0 && rawItemsSize > itemIndex) {
                    adapter.selectItem(itemIndex)
                }
            },
            vpnServerLocationViewModel.getShowBuySubscriptionScreenObservableObservable().subscribe {
                // The emitted value is passed straight to the subscription screen starter.
                buySubscriptionScreenStarter.showBuySubscriptionScreen(it)
            }
        )
    }
}
