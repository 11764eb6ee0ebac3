/*
 * Opens the main window through MainWindowRule, loads a page in the current tab, then calls the
 * WebView's client callbacks directly. Each test checks that a page request raises a
 * MaterialDialog whose buttons answer the handler that was passed in. The handlers are anonymous
 * subclasses that log each answer, so tests compare the exact sequence of answers. shownDialog
 * waits for the latest dialog to be showing, so it is called after the callback that raises it.
 */
package com.caltarex.common.browser

import android.Manifest
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.currentWebView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PageDialogsFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    /** The main window's current tab, whose page asks. */
    private fun pageWebView(): WebView {
        val activity = window.startOnTheSpeedDial()
        activity.callbacks.showInCurrentTab("https://example.org/")
        return activity.currentWebView()!!
    }

    private fun shownDialog(): MaterialDialog {
        // Waits until the most recent dialog is a MaterialDialog that is showing. A dialog of
        // another type, or one already dismissed, keeps it waiting.
        window.idleUntil { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    /**
     * Reads an input field from the dialog's custom view. The id names the TextInputLayout, not
     * the EditText inside it.
     */
    private fun MaterialDialog.field(id: Int) = customView!!.findViewById<TextInputLayout>(id).editText as EditText

    @Test
    fun aPagesLoginIsAnsweredWithTheTypedNameAndPassword() {
        val webView = pageWebView()
        val answers = mutableListOf<String>()
        // Only proceed is overridden, so the handler records the typed name and then the password,
        // in that order.
        shadowOf(webView).webViewClient.onReceivedHttpAuthRequest(webView, object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answers += listOf(username, password) }
        }, "example.org", "Members")

        val dialog = shownDialog()
        dialog.field(R.id.input_layout_username).setText("ann")
        dialog.field(R.id.input_layout_password).setText("secret")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()

        assertEquals(listOf("ann", "secret"), answers)
    }

    @Test
    fun aCertificateErrorListsItsProblemsAndGoesOnOrStopsAsChosen() {
        val webView = pageWebView()
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // The error starts as an expired certificate and then gains an untrusted-authority
        // problem. The dialog lists both, each on a line starting with a dash and ending in a
        // newline, in that order.
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("example.org", "Test CA", Date(0), Date(0)), "https://example.org/")
        error.addError(SslError.SSL_UNTRUSTED)

        shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, error)
        val dialog = shownDialog()
        assertEquals(" - The certificate has expired\n - The certificate authority is not trusted\n", dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // The same error is raised again to test the negative button. The handler is shared, so
        // its answers build up as proceed and then cancel.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, error)
        shownDialog().getActionButton(DialogAction.NEGATIVE).performClick()

        assertEquals(listOf("proceed", "cancel"), answers)
    }

    @Test
    fun anAllowedLocationPromptGrantsThePageItsLocation() {
        // The app holds fine location permission before the page asks, so the dialog under test is
        // the page's own prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val webView = pageWebView()
        val answers = mutableListOf<Any>()
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt("https://example.org", GeolocationPermissions.Callback { origin, allow, retain ->
            answers.addAll(listOf(origin, allow, retain))
        })

        shownDialog().getActionButton(DialogAction.POSITIVE).performClick()

        // Allowing answers with the page's origin, allow set to true and retain set to true.
        assertEquals(listOf("https://example.org", true, true), answers)
    }
}
