package com.caltarex.browser.lite.presentation.settings

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.feedback.R
import com.caltarex.privacysetttings.service.TrustedWebsitesManagerSingleton
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.shadows.ShadowDialog
import com.caltarex.stubs.ApiServer
import com.google.android.material.textfield.TextInputLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    companion object {
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @After
    fun clearSingletons() {
        TrustedWebsitesManagerSingleton.onCleared()
        RoomDataSourceSingleton.onCleared()
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun <T : Fragment> show(fragment: T): T {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    @Test
    fun feedbackWithoutAMessageIsRefusedAndAFullOneIsSent() {
        val view = show(FeedbackFragment()).requireView()
        fun type(id: Int, text: String) = view.findViewById<EditText>(id).setText(text)
        type(R.id.input_subject, "Tabs")
        type(R.id.input_name, "Ann")
        type(R.id.input_email, "ann@example.com")
        shadowOf(Looper.getMainLooper()).idle()
        val send = view.findViewById<View>(R.id.sendButton)
        assertFalse(send.isEnabled)

        send.performClick()
        assertEquals("Enter your message", view.findViewById<TextInputLayout>(R.id.input_layout_feedback).error)
        assertNull(ShadowToast.getTextOfLatestToast())

        type(R.id.input_feedback, "Tabs vanish on restart")
        send.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Thank you, your feedback has been sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTrustedWebsiteIsListedAndRemovedAfterConfirmation() {
        val manager = TrustedWebsitesManagerSingleton.get()
        runBlocking { manager.addToTrustedWebsites("http://plain.example/page").join() }
        val view = show(TrustedWebsitesFragment()).requireView()
        val list = view.findViewById<RecyclerView>(R.id.trustedWebsitesRecyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("plain.example", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        list.getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idleUntil { !manager.isInTrustedWebsites("http://plain.example/") }
        assertFalse(manager.isInTrustedWebsites("http://plain.example/"))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty_view).visibility)
    }
}
