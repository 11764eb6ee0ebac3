/*
 * Exercises the passcode view from SecureViewFactorySingleton by tapping its on-screen digit keys
 * and reading its helper and error texts. A new passcode is entered twice, and only then is it
 * stored in the preferences and the success listener called. Checks against the stored code count
 * wrong attempts down to a lock. The second test clears every singleton halfway to mimic a restart
 * and expects the attempt count to carry over into the newly created view.
 */
package com.caltarex.secureview

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.passcodeview.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SecureViewPasscodeTest {

    /**
     * Runs after each test and is also called mid-test to mimic a restart. It drops the cached
     * instances so the next get() builds new ones.
     */
    @After
    fun clearSingletons() {
        SecureViewFactorySingleton.onCleared()
        SettingsSingleton.onCleared()
        AlohaBrowserPreferencesSingleton.onCleared()
        PreferencesSingleton.onCleared()
        SharedPreferencesProviderImplSingleton.onCleared()
    }

    @Test
    fun newPasscodeIsStoredAfterConfirmationAndWrongCodesCountDownToALock() {
        val secureView = SecureViewFactorySingleton.get().createSecureView(RuntimeEnvironment.getApplication())
        val checkedFor = mutableListOf<Int>()
        secureView.setOnPasswordCheckedAction(object : OnPasswordCheckedListener {
            override fun onPasswordCheckedSuccess(forType: Int) {
                checkedFor += forType
            }
        })
        val wrongText = secureView.findViewById<TextView>(R.id.wrong_text)

        secureView.requestNewPassword()
        // Four digits complete an entry with no confirm key, so this first entry moves the view on
        // to confirmation.
        secureView.type("1234")
        assertEquals("Confirm the new passcode", secureView.findViewById<TextView>(R.id.helper_text).text.toString())
        secureView.type("1234")
        assertEquals("1234", AlohaBrowserPreferencesSingleton.get().passcode)
        // The listener fires once, after the confirming entry, not after the first.
        assertEquals(listOf(20001), checkedFor)

        secureView.requestCheckPassword()
        secureView.type("9999")
        assertEquals("Wrong passcode. Attempts left: 4", wrongText.text.toString())
        secureView.type("1111")
        assertEquals("Wrong passcode. Attempts left: 3", wrongText.text.toString())
        // Twelve zeros are three four-digit entries. With 3 attempts left after 9999 and 1111,
        // they leave 2, then 1, then 0, which brings the lock.
        secureView.type("000000000000")
        assertEquals("No attempts left. Try again in 60 s", wrongText.text.toString())
        // While locked, even the right code does not reach the listener, so the list still holds
        // only the earlier success.
        secureView.type("1234")
        assertEquals(listOf(20001), checkedFor)
    }

    @Test
    fun wrongCodesStayCountedWhenTheProgramStartsAgain() {
        AlohaBrowserPreferencesSingleton.get().passcode = "1234"
        val secureView = SecureViewFactorySingleton.get().createSecureView(RuntimeEnvironment.getApplication())
        secureView.requestCheckPassword()
        secureView.type("9999")
        assertEquals("Wrong passcode. Attempts left: 4", secureView.findViewById<TextView>(R.id.wrong_text).text.toString())

        // The restarted view starts from 3 attempts left only if the first view's wrong attempt
        // was kept beyond the cleared singletons.
        clearSingletons()
        val restarted = SecureViewFactorySingleton.get().createSecureView(RuntimeEnvironment.getApplication())
        restarted.requestCheckPassword()
        restarted.type("1111")
        assertEquals("Wrong passcode. Attempts left: 3", restarted.findViewById<TextView>(R.id.wrong_text).text.toString())
    }

    /** Taps the keypad's digit keys, a little apart as a person would. */
    private fun SecureView.type(code: String) = code.forEach { digit ->
        val keys = ArrayList<View>()
        // Keys are found by their label text, and single() fails if a digit matches no view or
        // more than one.
        findViewById<View>(R.id.keyboard_view).findViewsWithText(keys, digit.toString(), View.FIND_VIEWS_WITH_TEXT)
        keys.single().performClick()
        // 150 ms of virtual time after each tap lets the tap's posted work run before the next
        // digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
    }
}
