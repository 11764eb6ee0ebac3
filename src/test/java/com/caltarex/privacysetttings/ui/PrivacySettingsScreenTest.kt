package com.caltarex.privacysetttings.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.browser.cookies.CookieManagerWorkerSingleton
import com.caltarex.common.browser.presentation.settings.GlobalHeadersHolderSingleton
import com.caltarex.common.browser.presentation.settings.SettingItemView
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.BaseFsUtilsSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.fingerprint.Fingerprint
import com.caltarex.gdpr.GdprDataHelperSingleton
import com.caltarex.history.HistoryEntity
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implementation.PasscodeEventLogger
import com.caltarex.loggers.implmentation.SettingsEventLogger
import com.caltarex.privacysetttings.BrowserCacheHelperSingleton
import com.caltarex.privacysetttings.HistoryRemoverSingleton
import com.caltarex.privacysetttings.R
import com.caltarex.privacysetttings.viewmodel.PrivacyViewModel
import com.caltarex.secureview.SecureViewFactorySingleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrivacySettingsScreenTest {
    /** The privacy screen with the dependencies that the app's PrivacySettingsFragment is injected with. */
    class Screen : AbstractPrivacySettingsFragment() {
        override val privacySettings = SettingsSingleton.get()
        override val secureViewFactory = SecureViewFactorySingleton.get()
        override val fingerprintManager = Fingerprint(CrashlyticsLoggerSingleton.get(), context())
        override val preferences = AlohaBrowserPreferencesSingleton.get()
        override val buildConfigInfoProvider = provideBuildConfigInfoProvider()
        override val viewModel = PrivacyViewModel(HistoryRemoverSingleton.get(), CookieManagerWorkerSingleton.get(), BaseFsUtilsSingleton.get(),
            preferences, privacySettings, SettingsEventLogger(AmplitudeLoggerSingleton.get()), GlobalHeadersHolderSingleton.get(),
            GdprDataHelperSingleton.get(), BrowserCacheHelperSingleton.get(), PasscodeEventLogger(AmplitudeLoggerSingleton.get()))
        override fun showTrustedWebsitesFragment() = Unit
        override fun showPrivacyPolicyModalWindow() = Unit
    }

    private val preferences = AlohaBrowserPreferencesSingleton.get()
    private val view: View = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().let { activity ->
        Screen().also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }.requireView()
    }

    @After
    fun clearSingletons() {
        listOf(SecureViewFactorySingleton::onCleared, SettingsSingleton::onCleared, HistoryRemoverSingleton::onCleared, RoomDataSourceSingleton::onCleared,
            CookieManagerWorkerSingleton::onCleared, GdprDataHelperSingleton::onCleared, AlohaBrowserPreferencesSingleton::onCleared,
            PreferencesSingleton::onCleared, SharedPreferencesProviderImplSingleton::onCleared).forEach { it() }
    }

    private fun row(id: Int) = view.findViewById<SettingItemView>(id)

    private fun confirmDialog() {
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
    }

    /** Taps the passcode keypad's digit keys. */
    private fun type(code: String) = code.forEach { digit ->
        val keys = ArrayList<View>()
        view.findViewById<View>(com.caltarex.passcodeview.R.id.keyboard_view).findViewsWithText(keys, digit.toString(), View.FIND_VIEWS_WITH_TEXT)
        keys.single().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
    }

    @Test
    fun aPasscodeIsSetAndRemovedOnlyWithTheRightCode() {
        row(R.id.passcode).performClick()
        type("1234")
        type("1234")
        assertEquals("1234", preferences.passcode)
        assertTrue(row(R.id.passcode).isEnabled)
        assertEquals(View.VISIBLE, row(R.id.change_password).visibility)

        row(R.id.passcode).performClick()
        type("9999")
        assertEquals("Wrong passcode. Attempts left: 4", view.findViewById<TextView>(com.caltarex.passcodeview.R.id.wrong_text).text.toString())
        assertEquals("1234", preferences.passcode)
        type("1234")
        assertEquals("", preferences.passcode)
        assertFalse(row(R.id.passcode).isEnabled)
        assertEquals(View.GONE, row(R.id.change_password).visibility)
    }

    @Test
    fun clearedHistoryIsGone() {
        val history = RoomDataSourceSingleton.get().historyDao()
        runBlocking(Dispatchers.IO) { history.insert(HistoryEntity("Example", "https://example.com/", "example.com", 1, false, 1L)) }

        row(R.id.clear_history).performClick()
        confirmDialog()
        val deadline = System.currentTimeMillis() + 10_000
        while (runBlocking(Dispatchers.IO) { history.findAllOrderByCreatedAt(0) }.isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(runBlocking(Dispatchers.IO) { history.findAllOrderByCreatedAt(0) }.isEmpty())
    }

    @Test
    fun switchesAreStored() {
        row(R.id.do_not_track).performClick()
        row(R.id.clear_all_cookies_switch).performClick()
        row(R.id.crash_reporting).performClick()
        assertTrue(preferences.isDoNotTrackEnabled())
        assertTrue(preferences.shouldClearCookiesOnExit)
        assertFalse(preferences.isCrashReportingEnabled())
    }
}
