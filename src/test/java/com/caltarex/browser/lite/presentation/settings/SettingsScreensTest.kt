package com.caltarex.browser.lite.presentation.settings

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.caltarex.feedback.R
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
}
