/*
 * Binds the shared news-country settings screen to this app by supplying its view model, which
 * Ioc.inject(this) sets in onCreate.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import com.caltarex.newssettings.ui.fragment.AbstractNewsCountrySettingsFragment
import com.caltarex.newssettings.viewmodel.FeedCountriesViewModel
import com.ioc.Ioc
import javax.inject.Inject

class NewsCountrySettingsFragment : AbstractNewsCountrySettingsFragment() {

    @Inject
    lateinit var feedCountriesViewModel: FeedCountriesViewModel

    /**
     * Reads the lateinit field, so access before injection in onCreate throws
     * UninitializedPropertyAccessException.
     */
    override val viewModel: FeedCountriesViewModel
        get() = feedCountriesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ioc.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
