/*
 * Shows the VPN server locations from the view model as a single-choice list and forwards the
 * user's picks and purchase prompts to subjects supplied by the owner. The constructor first
 * subscribes to three view model streams, then registers a country renderer and a header renderer
 * and attaches the adapter. List emissions are filtered and replace the adapter items.
 * Selected-server emissions signal countrySelectedSubject and highlight the matching row. All
 * subscriptions share one CompositeDisposable, which is cleared on detach.
 */
package com.caltarex.vpn.settings.countrylist

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.extensions.addTo
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.rendererrecyclerview.ItemModel
import com.caltarex.rendererrecyclerview.SingleChoiceRendererRecyclerViewAdapter
import com.caltarex.vpn.settings.countrieslist.renderer.CountryRenderer
import com.caltarex.vpn.settings.countrieslist.renderer.HeaderRenderer
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.Subject

class CountryListView(
    context: Context,
    private val viewModel: VpnServerLocationViewModel,
    private val premiumSettingsHelper: PremiumSettingsHelper,
    private val showBuySubscriptionScreenSubject: Subject<Unit>,
    private val countrySelectedSubject: Subject<Unit>
) : RecyclerView(context) {

    private val disposables = CompositeDisposable()
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this adapter
     * already exists when bindViewModel subscribes, even if a stream emits at once.
     */
    private val adapter = SingleChoiceRendererRecyclerViewAdapter()

    init {
        bindViewModel()

        setupAdapter()
    }

    fun setupAdapter() {
        layoutManager = LinearLayoutManager(context)

        adapter.registerRendererIfNotRegistered(
            CountryRenderer(context = context) { selectedCountry ->
                viewModel.onVpnServerClicked(selectedCountry)
            }
        )

        adapter.registerRendererIfNotRegistered(
            HeaderRenderer(
                context = context,
                premiumStarDrawable = premiumSettingsHelper.getPremiumStarDrawable(
                    context,
                    premiumSettingsHelper.getPremiumStarType()
                )
            )
        )

        setAdapter(adapter)
    }

    fun bindViewModel() {
        viewModel.getVpnCountriesListContentObservable()
            .subscribe { countries ->
                val newList = mutableListOf<ItemModel>()
                var isFirstItemInserted = false
                // For example, incoming types [0, 2, 0, 1, 3, 2] give [2, 0, 2]: only the first
                // type-0 item is skipped, and every type 1 and 3 item is removed.
                for (country in countries) {
                    // The first item of type 0 is dropped
                    if (!isFirstItemInserted && country.type == 0) {
                        isFirstItemInserted = true
                        continue
                    }

                    // Items of types 1 and 3 are not shown
                    if (country.type == 1 ||
                        country.type == 3
                    ) continue

                    newList.add(country)
                }
                adapter.setItems(newList)
            }.addTo(disposables)

        viewModel.getSelectedVpnServerObservable()
            .subscribe { country ->
                countrySelectedSubject.onNext(Unit)

                // indexOf uses equals, so the emitted country must match an item in the current
                // list. When it is absent, the index is -1 and no row is selected, but
                // countrySelectedSubject has still emitted.
                val allListItems = adapter.getAllItems()
                val index = allListItems.indexOf(country)
                val itemsSize = allListItems.size
                if (index >= 0 && itemsSize > index) {
                    adapter.selectItem(index)
                }
            }.addTo(disposables)

        viewModel.getShowBuySubscriptionScreenObservableObservable()
            .subscribe {
                showBuySubscriptionScreenSubject.onNext(Unit)
            }.addTo(disposables)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear disposes every subscription but leaves the composite usable for later additions.
        disposables.clear()
    }
}
