/*
 * Settings screen for trusted websites that reuses the shared base fragment and supplies its view
 * model through field injection when the fragment is created.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import com.caltarex.privacysetttings.ui.AbstractTrustedWebsitesFragment
import com.caltarex.privacysetttings.viewmodel.TrustedWebsitesViewModel
import com.ioc.Ioc
import javax.inject.Inject

class TrustedWebsitesFragment : AbstractTrustedWebsitesFragment() {

    override val viewModel: TrustedWebsitesViewModel
        get() = trustedWebsitesViewModel

    @Inject
    lateinit var trustedWebsitesViewModel: TrustedWebsitesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel reads the lateinit field, so any access to it before this injection throws.
        Ioc.inject(this)
    }
}
