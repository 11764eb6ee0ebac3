/*
 * Adapts the shared abstract news settings screen to this app by supplying the three objects the
 * base class asks for and routing its two navigation hooks to global destinations. Dependencies
 * are injected in onCreate, and the NewsSettingsViewModel is then obtained from a
 * ViewModelProvider scoped to this fragment, so the same instance is returned across configuration
 * changes. The isFromNewsHeader navigation argument is copied into the base class before its
 * onViewCreated runs.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.di.NewsSettingsViewModelFactory
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.newssettings.ui.fragment.AbstractNewsSettingsFragment
import com.caltarex.newssettings.viewmodel.CategoriesListViewModel
import com.caltarex.newssettings.viewmodel.NewsSettingsViewModel
import com.ioc.Ioc
import javax.inject.Inject

class NewsSettingsFragment : AbstractNewsSettingsFragment() {

    private val safeArgs: NewsSettingsFragmentArgs by navArgs()

    @Inject
    lateinit var categoriesListViewModelInstance: CategoriesListViewModel

    @Inject
    lateinit var newsSettingsViewModelFactory: NewsSettingsViewModelFactory

    @Inject
    lateinit var premiumSettingsHelperInstance: PremiumSettingsHelper

    /**
     * Assigned only in onCreate, so reading newsSettingsViewModel before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: NewsSettingsViewModel

    override val categoriesListViewModel: CategoriesListViewModel
        get() = categoriesListViewModelInstance

    override val newsSettingsViewModel: NewsSettingsViewModel
        get() = viewModel

    override val premiumSettingsHelper: PremiumSettingsHelper
        get() = premiumSettingsHelperInstance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the next line, which reads the lateinit factory field filled by this
        // injection.
        Ioc.inject(this)
        viewModel = ViewModelProvider(this, newsSettingsViewModelFactory).get(NewsSettingsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before calling super so the value is already in place when the base class's
        // onViewCreated runs.
        isFromNewsHeader = safeArgs.isFromNewsHeader
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showFeedCountriesSelector() {
        findNavController().safeNavigate(R.id.action_global_feedCountryChooserFragment)
    }

    override fun showSubscriptionInfoScreen(triggerName: String) {
        findNavController().safeNavigate(R.id.action_global_noAdsInAppsFragment)
    }
}
