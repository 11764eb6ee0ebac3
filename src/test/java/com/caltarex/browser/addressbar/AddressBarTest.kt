/*
 * Puts an AddressBar into a fully set-up FragmentActivity and wires it with app singletons and
 * small inline objects. A dynamic proxy records every AddressBarListener call as the method name
 * followed by its arguments, with Long arguments left out. Focusing the field fills it with the
 * current tab's url. Typing news and pressing Go must then produce the listed sequence: expansion,
 * suggestions started with the settings' search engine, the suggestions toggle, url entered,
 * collapse, and the speed dial hidden. After the collapse the field shows the tab title again.
 */
package com.caltarex.browser.addressbar

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.caltarex.browser.lite.di.AddressBarViewModelFactory
import com.caltarex.browser.lite.di.browserVersion
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.searchEngineService
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.config.data.SearchSettingsConfig
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.managers.SecureStateManagerImplementationSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.common.utils.URLHelpers
import com.caltarex.di.ConfigModule
import com.caltarex.loggers.AmplitudeLogger
import com.caltarex.loggers.AmplitudeLoggerConfigurator
import com.caltarex.loggers.implmentation.SearchEngineEventLogger
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AddressBarTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val settings = SettingsSingleton.get()
    /**
     * setUp's proxy writes this list and the test asserts on it.
     */
    private val calls = mutableListOf<String>()

    @Test
    fun focusExpandsTheBarAndGoHandsTheTypedTextToTheListener() {
        val addressBar = setUp(AddressBar(activity, null))
        val editText = addressBar.findViewById<EditText>(R.id.edit_text)

        editText.requestFocus()
        // The url shown on focus comes from provideCurrentTabUrl below.
        assertEquals("https://example.com/page", editText.text.toString())
        editText.setText("news")
        editText.onEditorAction(EditorInfo.IME_ACTION_GO)

        // The engine is read from the settings, so the expected strings hold whatever engine they
        // are set to.
        val engine = settings.searchEngine
        assertEquals(listOf(
            "onAddressBarStateChanged[WEB_PAGE_EXPANDED]", "onStartSearchSuggestions[news, $engine, false]",
            "requestSuggestionsToggle[true]", "addressBarOnUrlEntered[news, $engine]",
            "onAddressBarStateChanged[WEB_PAGE_COLLAPSED]", "requestSetSpeedDialVisibility[false]"
        ), calls)
        // After the collapse the field holds the title from provideCurrentTabTitle.
        assertEquals("Example", editText.text.toString())
    }

    /**
     * Generic, so the caller gets back its own subclass type.
     */
    private fun <T : BaseAddressBar> setUp(addressBar: T): T {
        // The bar is attached to the activity before setupWith runs.
        activity.setContentView(addressBar)
        val preferences = AlohaBrowserPreferencesSingleton.get()
        addressBar.setupWith(
            preferences,
            object : CurrentTabInfoProvider {
                override fun provideCurrentTabTitle() = "Example"
                override fun provideCurrentTabUrl() = "https://example.com/page"
            },
            settings, settings, SearchEnginesListProvider(SearchSettingsConfig()), settings,
            SecureStateManagerImplementationSingleton.get(),
            object : URLHelpers {
                // Keeps url handling out of the way: every input counts as valid, has no host and
                // is returned as typed.
                override fun isValid(url: String?) = true
                override fun host(url: String): String? = null
                override fun cleanUrl(url: String) = url
            },
            AddressBarViewModelFactory(preferences, settings,
                searchEngineService(ConfigModule.languageProvider(LocaleHelperSingleton.get()), browserVersion())),
            provideBuildConfigInfoProvider(),
            object : VpnStatusProvider { override val isConnected = false },
            object : HttpSiteInfoClickListener { override fun onHttpSiteInfoClicked() = Unit },
            CrashlyticsLoggerSingleton.get(),
            SearchEngineEventLogger(AmplitudeLogger(object : AmplitudeLoggerConfigurator {
                // Diagnostics sending is switched off for the logger.
                override fun shouldSendDiagnostics() = false
            })),
            LitePremiumInfoProvider(LiteVpnPreferences(preferences.sharedPreferences), preferences)
        )
        // args is null for methods without arguments, which gives entries like name[]. Each entry
        // is the filtered list's text, such as requestSuggestionsToggle[true].
        addressBar.setListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AddressBarListener::class.java)) { _, method, args ->
            calls.add(method.name + (args ?: emptyArray()).filter { it !is Long })
        } as AddressBarListener)
        return addressBar
    }
}
