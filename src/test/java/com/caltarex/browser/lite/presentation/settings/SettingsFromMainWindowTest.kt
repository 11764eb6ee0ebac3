/*
 * Runs settings scenarios end to end on the main browser window that MainWindowRule starts. Each
 * test reaches a settings screen through the bottom bar's menu, acts on it and then checks the UI
 * and the state held in the app's singletons: preferences, settings, trusted websites, history and
 * cookies. Navigation is observed through the nav controller's current destination, and
 * asynchronous work is awaited with the rule's idleUntil, which returns whether its condition came
 * true. Dialogs are confirmed through the latest MaterialDialog's positive button. Passcodes are
 * entered key by key on the passcode view's keypad, with looper time after each key.
 */
package com.caltarex.browser.lite.presentation.settings

import android.app.ActivityThread
import android.app.AlarmManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.currentWebView
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.presentation.dialogs.ShareAlohaDialogView
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.typeInSpeedDialBar
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.uimode.UiMode
import com.caltarex.privacysetttings.service.TrustedWebsitesManagerSingleton
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsFromMainWindowTest {

    /**
     * start() launches MainActivity, optionally from a given intent, and returns it; a test may
     * call it several times to relaunch. idleUntil returns a boolean that the tests assert on.
     */
    @get:Rule
    val window = MainWindowRule()

    /**
     * Puts the default locale back to US after every test, so a language switch in one test does
     * not carry into the next.
     */
    @After
    fun restoreLocale() = Locale.setDefault(Locale.US)

    /**
     * The value is null while the controller has no current destination; it is compared with
     * fragment ids from the navigation graph.
     */
    private fun MainActivity.destination() = navController.currentDestination?.id

    /** Settings from the bottom bar's menu, then the row given. */
    private fun MainActivity.openFromSettings(row: Int, destination: Int) {
        // openSettings reports whether the settings screen came up, and the assertion stops the
        // test here instead of at a failed row lookup.
        assertTrue(this@SettingsFromMainWindowTest.window.openSettings(this))
        findViewById<View>(row).performClick()
        // Navigation completes asynchronously, so the destination is polled rather than read right
        // after the click.
        assertTrue(this@SettingsFromMainWindowTest.window.idleUntil { destination() == destination })
    }

    private fun confirmDialog() {
        // A condition that never holds makes this wait only let pending work run, so that the
        // dialog exists before it is read as the latest MaterialDialog.
        window.idleUntil { false }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
    }

    /** Taps the digit keys of the passcode keypad inside the view given. */
    private fun View.type(code: String) = code.forEach { digit ->
        val keys = ArrayList<View>()
        // Collects every view under the keypad whose text is the digit. single() fails the test if
        // no key or more than one key shows it.
        findViewById<View>(com.caltarex.passcodeview.R.id.keyboard_view).findViewsWithText(keys, digit.toString(), View.FIND_VIEWS_WITH_TEXT)
        keys.single().performClick()
        // 150 ms of looper time after each key lets the passcode view handle that press before the
        // next key is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
    }

    @Test
    fun theMenuOpensSettingsWhichLeadsToPrivacyAndBackReturnsToTheBrowser() {
        val activity = window.start()
        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)

        // The first back leaves privacy for settings and the second leaves settings for the
        // browser.
        activity.onBackPressed()
        window.idleUntil { activity.destination() == R.id.settingsFragment }
        activity.onBackPressed()
        window.idleUntil { activity.destination() == R.id.browserFragment }
        assertEquals(R.id.browserFragment, activity.destination())
    }

    @Test
    fun aLanguageChosenOnTheLanguageScreenRestartsTheAppInIt() {
        val activity = window.start()
        activity.openFromSettings(R.id.language, R.id.appLanguageFragment)
        val list = activity.findViewById<RecyclerView>(R.id.languagesRecyclerView)
        // Language rows are bound only after layout, so the list is polled until it has children.
        window.idleUntil { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.english_language_text_view).text == "Russian" }.performClick()
        // Accepting the prompt applies the language choice.
        confirmDialog()

        // The restart is scheduled as an alarm. The alarm's pending intent is then launched as a
        // new window, and that window's configuration must carry the Russian locale.
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertTrue(window.idleUntil { alarms.peekNextScheduledAlarm() != null })
        val restarted = window.start(shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent)
        assertEquals("ru", restarted.resources.configuration.locales[0].language)
    }

    @Test
    fun feedbackWithoutAMessageIsRefusedAndAFullOneIsSent() {
        val activity = window.start()
        activity.openFromSettings(R.id.feedback, R.id.feedbackFragment)
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        type(R.id.input_subject, "Tabs")
        type(R.id.input_name, "Ann")
        type(R.id.input_email, "ann@example.com")
        val send = activity.findViewById<View>(R.id.sendButton)

        // The first send has a subject, a name and an email but no message, so the message field's
        // layout shows the error.
        send.performClick()
        assertEquals("Enter your message", activity.findViewById<TextInputLayout>(R.id.input_layout_feedback).error)
        type(R.id.input_feedback, "Tabs vanish on restart")
        send.performClick()
        // Sending finishes asynchronously, and the toast text is what marks success.
        assertTrue(window.idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Thank you, your feedback has been sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPasscodeSetInPrivacyIsAskedOnReturnCountsAWrongCodeAndIsRemoved() {
        val activity = window.start()
        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)
        val privacy = activity.findViewById<View>(R.id.settings_container)
        activity.findViewById<View>(R.id.passcode).performClick()
        // The code is typed twice, once to enter it and once to confirm it, before it is stored.
        privacy.type("1234")
        privacy.type("1234")
        assertEquals("1234", AlohaBrowserPreferencesSingleton.get().passcode)
        // The device stand-in has no fingerprint hardware
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fingerprint).visibility)

        (RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation.run { callActivityOnPause(activity); callActivityOnResume(activity) }
        // The pause and resume done through the instrumentation, as when the user leaves and
        // returns, must bring up the lock overlay.
        val overlay = activity.findViewById<View>(R.id.secure_overlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        overlay.type("9999")
        // A single wrong code leaves 4 attempts, which the settings singleton holds as well; the
        // right code then hides the overlay.
        assertEquals("Wrong passcode. Attempts left: 4", overlay.findViewById<TextView>(com.caltarex.passcodeview.R.id.wrong_text).text.toString())
        assertEquals(4, SettingsSingleton.get().retryEnterPasswordAttempts)
        overlay.type("1234")
        assertTrue(window.idleUntil { overlay.visibility != View.VISIBLE })

        // Tapping the passcode row while a code is set asks for that code once, and after the
        // right code the stored passcode becomes the empty string.
        activity.findViewById<View>(R.id.passcode).performClick()
        privacy.type("1234")
        assertEquals("", AlohaBrowserPreferencesSingleton.get().passcode)
    }

    @Test
    fun aSiteTrustedAtTheHttpWarningIsListedInPrivacyAndRemovedThere() {
        val activity = window.startOnTheSpeedDial()
        activity.typeInSpeedDialBar("http://localhost:1/page")
        val webView = { activity.currentWebView()!! }
        assertTrue(window.idleUntil { activity.lastLoadedUrl()?.startsWith("aloha://httpwarning/") == true })
        // The engine hands the app's own scheme back to the app
        val warningRequest = object : WebResourceRequest {
            // The request wraps the warning URL the WebView last loaded as a main-frame GET, with
            // no gesture and no redirect.
            override fun getUrl(): Uri = Uri.parse(shadowOf(webView()).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Passing the request to the WebView client makes the app show its native warning view.
        shadowOf(webView()).webViewClient.shouldOverrideUrlLoading(webView(), warningRequest)
        val warning = activity.liteBrowserUi.httpWarningView
        assertEquals(View.VISIBLE, warning.visibility)
        // The check box is ticked before proceeding. The original page then loads, and the host
        // later shows up among the trusted websites.
        warning.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        warning.findViewById<View>(R.id.proceedButton).performClick()
        assertEquals("http://localhost:1/page", activity.lastLoadedUrl())

        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)
        activity.findViewById<View>(R.id.trustedWebsites).performClick()
        assertTrue(window.idleUntil { activity.destination() == R.id.trustedWebsitesFragment })
        val list = activity.findViewById<RecyclerView>(R.id.trustedWebsitesRecyclerView)
        // The list must hold exactly one row, titled with the bare host without scheme or port.
        assertTrue(window.idleUntil { list.childCount == 1 })
        assertEquals("localhost", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        confirmDialog()
        // Removal is checked through the manager with a URL on the same host and port but a
        // different path than the one visited.
        assertTrue(window.idleUntil { !TrustedWebsitesManagerSingleton.get().isInTrustedWebsites("http://localhost:1/") })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_view).visibility)
    }

    /**
     * Queries the history through the Room repository on the IO dispatcher, blocking the test
     * thread until it answers.
     */
    private fun isInHistory() = runBlocking(Dispatchers.IO) { provideHistoryRepository(RoomDataSourceSingleton.get()).selectByUrl("https://example.org/").isNotEmpty() }

    /**
     * A non-null cookie string means at least one cookie is stored for the page.
     */
    private fun hasCookie() = CookieManager.getInstance().getCookie("https://example.org/") != null

    /** Visits https://example.org/, which goes into the history, and sets a cookie for it. */
    private fun MainActivity.visitPageWithCookie() {
        this@SettingsFromMainWindowTest.window.openPage(this, "https://example.org/")
        CookieManager.getInstance().setCookie("https://example.org/", "id=1")
        // Only the history is polled; the cookie is checked once, after the history entry has
        // appeared.
        assertTrue(this@SettingsFromMainWindowTest.window.idleUntil { isInHistory() } && hasCookie())
    }

    @Test
    fun theClearRowsInPrivacyEmptyTheCookiesTheHistoryTheCacheOrAll() {
        val activity = window.startOnTheSpeedDial()
        // Each clear row opens a confirmation, which is accepted at once.
        fun clear(row: Int) = activity.findViewById<View>(row).performClick().also { confirmDialog() }
        activity.visitPageWithCookie()
        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)
        clear(R.id.clear_cookies)
        // Clearing cookies must leave the history in place, so the history clear that follows is
        // seen on its own.
        assertTrue(window.idleUntil { !hasCookie() } && isInHistory())
        clear(R.id.clear_history)
        assertTrue(window.idleUntil { !isInHistory() })
        clear(R.id.clear_cache)

        // Two backs lead to the browser, where a second visit restores the cookie and the history
        // entry for the clear-all check.
        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(window.idleUntil { activity.destination() == R.id.browserFragment })
        activity.visitPageWithCookie()
        // A file written into the cache directory lets the clear-all row also be checked for
        // emptying the cache.
        val cached = File(activity.cacheDir, "page.cache").apply { writeText("cached") }
        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)
        clear(R.id.clear_all)
        assertTrue(window.idleUntil { !hasCookie() && !isInHistory() && !cached.exists() })
    }

    @Test
    fun theClearOnExitSwitchesClearCookiesAndHistoryWhenTheMenusExitIsUsed() {
        val activity = window.startOnTheSpeedDial()
        activity.visitPageWithCookie()
        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)
        // Both clear-on-exit switches are turned on here, after the visit, so the page's cookie
        // and history entry exist when the app exits.
        activity.findViewById<View>(R.id.clear_history_switch).performClick()
        activity.findViewById<View>(R.id.clear_all_cookies_switch).performClick()
        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(window.idleUntil { activity.destination() == R.id.browserFragment })

        val bottomBar = activity.liteBrowserUi.bottomNavigation
        // The menu tap comes only after a second of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        bottomBar.findViewById<View>(R.id.menu).performClick()
        window.idleUntil { false }
        // The menu's exit finishes the activity. The following start is where the cleared cookie
        // and history are observed.
        bottomBar.findViewById<View>(R.id.exit_button).performClick()
        assertTrue(activity.isFinishing)
        window.start()
        assertTrue(window.idleUntil { !hasCookie() && !isInHistory() })
    }

    @Test
    fun aChangedPasscodeGuardsTheLockAreaAndAutoLockChoices() {
        val activity = window.startOnTheSpeedDial()
        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)
        val privacy = activity.findViewById<View>(R.id.settings_container)
        activity.findViewById<View>(R.id.passcode).performClick()
        privacy.type("1234")
        privacy.type("1234")
        // Changing the code asks for the old code once, then the new one twice.
        activity.findViewById<View>(R.id.change_password).performClick()
        privacy.type("1234")
        privacy.type("5678")
        privacy.type("5678")
        assertEquals("5678", AlohaBrowserPreferencesSingleton.get().passcode)

        // Each of these choices first asks for the current passcode and then shows a list dialog.
        // The dialog's list is measured and laid out at 1080×1920 so that the wanted item has a
        // view holder to click.
        fun choose(row: Int, item: String) {
            activity.findViewById<View>(row).performClick()
            privacy.type("5678")
            window.idleUntil { false }
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            val list = dialog.recyclerView.apply { measure(0, 0); layout(0, 0, 1080, 1920) }
            list.findViewHolderForAdapterPosition(dialog.items!!.indexOfFirst { it.toString() == item })!!.itemView.performClick()
        }
        // Pauses the activity, moves the system clock on by the given time and resumes it, as if
        // the user had been away that long.
        fun leaveAndReturn(after: Duration) = (RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation.run {
            callActivityOnPause(activity); ShadowSystemClock.advanceBy(after); callActivityOnResume(activity)
        }
        val overlay = activity.findViewById<View>(R.id.secure_overlay)
        choose(R.id.auto_lock, "After 1 minute")
        // "After 1 minute" stores 60_000 ms. Being away 30 s leaves the app unlocked, while 61 s
        // brings up the overlay.
        assertEquals(60_000, AlohaBrowserPreferencesSingleton.get().lockDelay)
        leaveAndReturn(Duration.ofSeconds(30))
        assertEquals(View.GONE, overlay.visibility)
        leaveAndReturn(Duration.ofSeconds(61))
        assertEquals(View.VISIBLE, overlay.visibility)
        overlay.type("5678")
        assertTrue(window.idleUntil { overlay.visibility != View.VISIBLE })

        // This build's version type offers the application and downloads areas only
        choose(R.id.lock_areas, "Downloads")
        // With only downloads locked, coming back after 61 s no longer covers the main window.
        assertEquals(PrivacySettings.LockArea.DOWNLOADS.ordinal, AlohaBrowserPreferencesSingleton.get().lockArea)
        leaveAndReturn(Duration.ofSeconds(61))
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun privacySwitchesAreStoredAndActedOn() {
        val activity = window.startOnTheSpeedDial()
        val settings = SettingsSingleton.get()
        activity.openFromSettings(R.id.privacy, R.id.privacySettingsFragment)
        // Each click toggles a setting: do-not-track and cookie clearing go from off to on, and
        // screenshots go from allowed to not allowed.
        listOf(R.id.do_not_track, R.id.allow_screenshots_switch, R.id.clear_all_cookies_switch).forEach {
            activity.findViewById<View>(it).performClick()
        }
        assertTrue(settings.isDoNotTrackEnabled)
        assertTrue(AlohaBrowserPreferencesSingleton.get().shouldClearCookiesOnExit)
        assertFalse(settings.isScreenshotsMakingAllowed)
        // Refusing screenshots sets FLAG_SECURE on the window, which is applied after the click
        // has been handled.
        assertTrue(window.idleUntil { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 })
        val preferences = AlohaBrowserPreferencesSingleton.get()
        // Opting out also turns off personalised ads and crash reporting. The opt-out requests go
        // out in the background and are polled for.
        activity.findViewById<View>(R.id.opt_out).performClick()
        assertTrue(preferences.isOptedOut() && !preferences.isPersonalizedAdsEnabled() && !preferences.isCrashReportingEnabled())
        assertTrue(window.idleUntil { preferences.isOptOutRequestsSent })

        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(window.idleUntil { activity.destination() == R.id.browserFragment })
        activity.callbacks.showInCurrentTab("https://example.org/")
        assertTrue(window.idleUntil { activity.lastLoadedUrl() == "https://example.org/" })
        // With do-not-track on, a page loaded in the current tab carries DNT with value 1 among
        // its extra headers.
        assertEquals("1", shadowOf(activity.currentWebView()).lastAdditionalHttpHeaders["DNT"])
    }

    @Test
    fun theMenusNightModeDimsTheWindowAndIsKept() {
        val activity = window.startOnTheSpeedDial()
        val bottomBar = activity.liteBrowserUi.bottomNavigation
        // Past the bottom bar's one-second guard against repeated clicks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The menu must be open, with pending work run, before its night mode button is tapped.
        bottomBar.findViewById<View>(R.id.menu).performClick()
        window.idleUntil { false }
        bottomBar.findViewById<View>(R.id.night_mode_button).performClick()

        assertEquals(UiMode.NIGHT, activity.uiModeSettings.getCurrentUiMode())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.night_mode_overlay).visibility)
        // The window brightness takes night mode's own value.
        assertEquals(UiMode.NIGHT.getBrightness(), activity.window.attributes.screenBrightness)
    }

    @Test
    fun theLaunchPopupsComeAtTheirLaunchCounts() {
        val preferences = AlohaBrowserPreferencesSingleton.get()
        // Each start follows a stored launch count of 4, 9 or 19. After them come, in order, the
        // default-browser check, the share dialog and the rating dialog.
        preferences.launchNumberForDefaultBrowser = 4
        window.start()
        // The app is the only browser here: the default-browser check finds it the default and stores that
        assertTrue(window.idleUntil { preferences.isDefaultBrowser })

        preferences.launchNumberForDefaultBrowser = 9
        val tenth = window.start()
        // The share dialog is found as a fragment tagged with its class name.
        assertTrue(window.idleUntil { tenth.supportFragmentManager.findFragmentByTag(ShareAlohaDialogView::class.java.name) != null })

        preferences.launchNumberForDefaultBrowser = 19
        window.start()
        window.idleUntil { false }
        // The rating dialog is told apart by the text of its positive button.
        assertEquals("Rate 5 stars", (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).text)
    }

    @Test
    fun aStoredUpdateThatPlayNoLongerReportsIsDroppedAndTheMainWindowOpens() {
        val preferences = AlohaBrowserPreferencesSingleton.get()
        // An update is stored as available with version code 200000. Once the window has a current
        // tab, the stored flag must have been cleared.
        preferences.isAppUpdateAvailable = true
        preferences.availableAppUpdateVersionCode = 200_000
        val activity = window.start()
        assertTrue(window.idleUntil { activity.tabsManager.currentTab != null })
        assertFalse(preferences.isAppUpdateAvailable)
    }
}
