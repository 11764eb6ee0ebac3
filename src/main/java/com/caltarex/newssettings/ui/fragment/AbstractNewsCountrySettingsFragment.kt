/*
 * Abstract fragment that shows a fast-scrolling list of feed countries from a
 * FeedCountriesViewModel that the subclass supplies. onViewCreated builds the adapter and lets the
 * base class subscribe. It then sets up the list and calls onViewShown. Items from the view
 * model's list stream refill the adapter. A tapped row goes back to the view model, and its
 * country-selected stream ends the screen with a back press.
 */
package com.caltarex.newssettings.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.caltarex.common.view.BaseFragment
import com.caltarex.extensions.colorByIdentifier
import com.caltarex.news.R
import com.caltarex.newssettings.ui.list.FeedCountriesAdapter
import com.caltarex.newssettings.viewmodel.FeedCountriesViewModel
import com.l4digital.fastscroll.FastScrollRecyclerView
import io.reactivex.disposables.CompositeDisposable

abstract class AbstractNewsCountrySettingsFragment : BaseFragment() {

    /**
     * Read during subscription, list setup and every selection, so it must be ready before
     * onViewCreated runs.
     */
    abstract val viewModel: FeedCountriesViewModel

    /**
     * Assigned in onViewCreated; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var countriesAdapter: FeedCountriesAdapter


    /**
     * Suppressed because the touch listener always returns true and never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_feed_country_chooser, container,
            /*attachToRoot*/  false
        ).apply {
            // Consume all touches so they don't reach the views underneath
            setOnTouchListener { _, _ -> true }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter must exist before setupCountriesList attaches it and before the subscriptions
        // made in super.onViewCreated push lists into it.
        countriesAdapter = FeedCountriesAdapter(requireContext())
        super.onViewCreated(view, savedInstanceState)
        updateToolbarTitle()
        setupCountriesList()
        viewModel.onViewShown()
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        // Both subscriptions go into the base class's disposable, so their lifetime follows the
        // base class's disposal.
        compositeDisposable.addAll(
            viewModel.getCountriesListObservable().subscribe { countriesAdapter.setCountriesList(it) },
            viewModel.getCountrySelectedObservable().subscribe { requireActivity().onBackPressed() }
        )
    }

    private fun setupCountriesList() {
        val countriesList: FastScrollRecyclerView = requireView().findViewById(R.id.feed_countries_screen_view)
        countriesList.apply {
            setBackgroundColor(Color.WHITE)
            setBubbleColor(context.colorByIdentifier("colorPrimary"))
            setBubbleTextColor(Color.WHITE)
            setHandleColor(Color.parseColor("#777777"))

            adapter = countriesAdapter
            layoutManager = LinearLayoutManager(context)
        }

        // Taps reach the view model, and the back navigation happens only when its
        // country-selected stream emits.
        countriesAdapter.onCountrySelectListener = { viewModel.onCountrySelected(it) }
    }

    private fun updateToolbarTitle() {
        // With no toolbar, the safe call skips setting the title.
        toolbar?.title = resources.getString(R.string.settings_item_feed_country)
    }
}
