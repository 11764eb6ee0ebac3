/*
 * Shows the countries a user can ask to get a VPN server in, and sends the chosen request. In
 * onCreate the country codes from the navigation arguments are copied into availableCountries, and
 * onActivityCreated passes them to the view model to load. The view model's list observable fills
 * the adapter. A row click goes through CountryClickHandler back to the view model, and the
 * report-sent observable shows a toast and leaves the screen. The fragment lifecycle guarantees
 * this order: onCreate fills the list before onActivityCreated reads it.
 */
package com.caltarex.vpn.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.extensions.toast
import com.caltarex.rendererrecyclerview.RendererRecyclerViewAdapter
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.requestcountrieslist.data.VpnCountry
import com.caltarex.vpn.settings.requestcountrieslist.renderer.CountryRenderer
import com.caltarex.vpn.settings.requestcountrieslist.renderer.HeaderRenderer
import io.reactivex.disposables.CompositeDisposable

class VpnServerLocationRequestFragment : BaseVpnSettingsFragment() {
    private val safeArgs by navArgs<VpnServerLocationRequestFragmentArgs>()

    private val adapter = RendererRecyclerViewAdapter()

    /**
     * Stays empty until onCreate copies the navigation argument into it.
     */
    private var availableCountries: List<String> = ArrayList()

    /**
     * Runs on each onViewCreated, while the adapter field lives as long as the fragment instance.
     * So renderers are added with the if-not-registered call rather than added again.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@VpnServerLocationRequestFragment.context)
        }
        adapter.registerRendererIfNotRegistered(CountryRenderer(requireContext(), CountryClickHandler()))
        adapter.registerRendererIfNotRegistered(HeaderRenderer(requireContext()))
        // The adapter is attached only after both renderers are registered, so no item is bound
        // before its renderer is known.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list comes back through getCountriesListObservable, not as a return value.
        vpnServerRequestViewModel.loadCountriesList(availableCountries)
        setTitle(stringProvider.getString(R.string.vpn_server_country_request))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        availableCountries = safeArgs.availableCountries.toList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vpn_server_location_request_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps this instance, with its adapter and country list, across configuration changes
        // instead of rebuilding it.
        retainInstance = true
        requireView().findViewById<FrameLayout>(R.id.fragment_root_layout).setOnTouchListener(TouchBlocker)
        setupRecyclerView()
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        compositeDisposable.addAll(
            vpnServerRequestViewModel.getCountriesListObservable().subscribe {
                // Each emission replaces the adapter's whole item list.
                adapter.setItems(it)
            },
            vpnServerRequestViewModel.getReportSentObservable().subscribe {
                activity?.toast(R.string.vpn_settings_country_request_sent)
                // Closes this screen once the request has been reported.
                activity?.onBackPressed()
            }
        )
    }

    /**
     * Implements the Kotlin function type, so an instance can be passed wherever a (VpnCountry) ->
     * Unit click callback is expected.
     */
    private inner class CountryClickHandler : Function1<VpnCountry, Unit> {
        override fun invoke(vpnCountry: VpnCountry) {
            vpnServerRequestViewModel.onVpnCountryRequestClicked(vpnCountry)
        }
    }

    // Consumes every touch so it does not reach the views underneath
    private object TouchBlocker : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent) = true
    }

    companion object {
        const val TAG = "VpnServerLocationRequestFragment"
    }
}
