/*
 * Supplies the shared privacy settings screen with its dependencies and connects it to this app's
 * navigation and modal window. The @Inject fields are filled by Ioc.inject in onCreate, and each
 * overridden property hands the matching field to the base class, so reading any of them before
 * onCreate has run throws, because the fields are lateinit. In onStart the navigation arguments
 * decide whether the screen jumps to its HTTPS section. The privacy policy opens in a
 * ModalWindowImpl attached to this fragment's own view.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.base.view.ModalWindowImpl
import com.caltarex.common.browser.presentation.ModalWindowListener
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.fingerprint.Fingerprint
import com.caltarex.privacysetttings.ui.AbstractPrivacySettingsFragment
import com.caltarex.privacysetttings.viewmodel.PrivacyViewModel
import com.caltarex.secureview.SecureViewFactory
import com.ioc.Ioc
import javax.inject.Inject

class PrivacySettingsFragment : AbstractPrivacySettingsFragment(), ModalWindowListener {

    /**
     * Parsed lazily from the fragment's arguments on first access; a missing flag falls back to
     * false through PrivacySettingsFragmentArgs.fromBundle.
     */
    val safeArgs by navArgs<PrivacySettingsFragmentArgs>()

    @Inject
    lateinit var preferencesInstance: AlohaBrowserPreferences

    @Inject
    lateinit var fingerprintManagerInstance: Fingerprint

    @Inject
    lateinit var privacySettingsInstance: PrivacySettings

    @Inject
    lateinit var buildConfigInfoProviderInstance: BuildConfigInfoProvider

    @Inject
    lateinit var privacyViewModel: PrivacyViewModel

    @Inject
    lateinit var secureViewFactoryInstance: SecureViewFactory

    override val preferences: AlohaBrowserPreferences
        get() = preferencesInstance

    override val fingerprintManager: Fingerprint
        get() = fingerprintManagerInstance

    override val privacySettings: PrivacySettings
        get() = privacySettingsInstance

    override val buildConfigInfoProvider: BuildConfigInfoProvider
        get() = buildConfigInfoProviderInstance

    override val viewModel: PrivacyViewModel
        get() = privacyViewModel

    override val secureViewFactory: SecureViewFactory
        get() = secureViewFactoryInstance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs only after super.onCreate returns, so the base class's own onCreate must
        // not read the injected properties.
        Ioc.inject(this)
    }

    override fun onStart() {
        super.onStart()
        // This is checked on every start, so the scroll repeats each time the screen comes back
        // while the argument is still true.
        if (safeArgs.scrollToHttpsSettings) {
            scrollToHttpsSettings()
        }
    }

    override fun showTrustedWebsitesFragment() {
        findNavController().safeNavigate(PrivacySettingsFragmentDirections.actionPrivacySettingsFragmentToTrustedWebsitesFragment())
    }

    // Replaces any modal window already shown with a new one presenting the given url.
    fun presentModalWindow(url: String) {
        (modalWindow as? ModalWindowImpl)?.removeFromSuperview()
        // The view must already exist and be a ViewGroup, otherwise this cast throws.
        modalWindow = ModalWindowImpl.createAndAttachTo(view as ViewGroup)
        // This fragment is passed as the listener, and the trailing lambda forwards to
        // onModalWindowHidden.
        modalWindow?.presentView(url, true, this, false) { onModalWindowHidden() }
    }

    override fun showPrivacyPolicyModalWindow() {
        // The address is read from a string resource, so it can vary by locale.
        presentModalWindow(resources.getString(R.string.policy_link))
    }

    override fun onTitleReceived(title: String?) {
        // no-op
    }
}
