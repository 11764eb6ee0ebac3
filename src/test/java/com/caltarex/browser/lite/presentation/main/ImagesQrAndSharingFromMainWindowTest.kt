/*
 * Runs the main window under Robolectric through image, QR, sharing and file-upload flows, each
 * test feeding an event in at one end and checking the intent, download or view that comes out. A
 * custom WebView shadow answers requestFocusNodeHref at once, so a simulated long press reaches
 * the hit-test menu. Helpers load a page, long-press an image into the viewer, and scan a QR code
 * through a reader activity the test builds from the captured intent. Permissions are granted on
 * the application shadow before the activity needs them. Results such as downloads, chooser
 * intents and activity results are read back from Robolectric's shadows rather than from real
 * system services.
 */
package com.caltarex.browser.lite.presentation.main

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.currentWebView
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.pageLoads
import com.caltarex.browser.lite.presentation.bottom_sheet_dialog.HitTestDataBottomSheetDialogFragment
import com.caltarex.browser.lite.presentation.dialogs.ShareAlohaDialogView
import com.caltarex.browser.lite.presentation.qr_reader.QrCodeActivity
import com.caltarex.common.dialogs.share.ShareDestinationView
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.qrcodereader.BarCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ImagesQrAndSharingFromMainWindowTest.PressedNodeWebView::class])
class ImagesQrAndSharingFromMainWindowTest {

    /** The engine answers a long press's requestFocusNodeHref; the hit test result tells the node. */
    @Implements(WebView::class)
    class PressedNodeWebView : ShadowWebView() {
        /**
         * Sends the message straight back to its handler without filling in any href data, so the
         * caller's handler runs on the next looper pass.
         */
        @Implementation
        protected fun requestFocusNodeHref(hrefMsg: Message) = hrefMsg.sendToTarget()
    }

    @get:Rule
    val window = MainWindowRule()

    /** The rule, where an activity receiver hides the name window. */
    private val program get() = window

    /**
     * Starts on the speed dial, loads the URL in the current tab, waits until it is the last
     * loaded URL, and reports the page as finished with the title Gallery; the activity is
     * returned through also.
     */
    private fun startOnAPage(url: String) = window.startOnTheSpeedDial().also { activity ->
        activity.callbacks.showInCurrentTab(url)
        window.idleUntil { activity.lastLoadedUrl() == url }
        activity.pageLoads(url, "Gallery")
    }

    /**
     * Grants on the application shadow, so any later permission check in the app sees the
     * permission as held.
     */
    private fun grant(permission: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)

    /** Long-presses an image of the page and picks "Show image" in the menu. */
    private fun MainActivity.openLongPressedImage(src: String): Fragment {
        val webView = currentWebView()!!
        // The hit-test result is what the activity reads to learn that the press landed on an
        // image at src.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src))
        // The engine hands the press on to the view's own long-click handling.
        Shadow.directlyOn<Boolean, View>(webView, View::class.java, "performLongClick")
        // The result of this wait is ignored; it only lets queued work on the looper run, such as
        // showing the bottom sheet.
        program.idleUntil { false }
        // The sheet is found by type among all the activity's fragments, and actionShow is the
        // menu entry that opens the image.
        supportFragmentManager.fragments.first { it is HitTestDataBottomSheetDialogFragment }.requireView().findViewById<View>(R.id.actionShow).performClick()
        assertTrue(program.idleUntil { navController.currentDestination?.id == R.id.imageViewerFragment })
        // The viewer sits two fragment managers deep: the nav host's last child fragment, then its
        // own image_viewer_nav_host, whose only fragment is returned.
        val root = supportFragmentManager.findFragmentById(R.id.navigationController)!!.childFragmentManager.fragments.last()
        return root.childFragmentManager.findFragmentById(com.caltarex.imageviewer.R.id.image_viewer_nav_host)!!.childFragmentManager.fragments.single()
    }

    @Test
    fun aLongPressedImageOpensInTheViewer() {
        val activity = startOnAPage("https://example.org/gallery")
        val viewer = activity.openLongPressedImage("https://example.org/cat.png")

        val container = viewer.requireView().findViewById<FrameLayout>(com.caltarex.imageviewer.R.id.image_viewer_container)
        // Only one image was pressed, so the viewer's pager adapter must hold exactly one page.
        assertEquals(1, (container.getChildAt(0) as ViewPager).adapter!!.count)
        assertEquals(View.VISIBLE, viewer.requireView().findViewById<View>(com.caltarex.imageviewer.R.id.download_image_button).visibility)
    }

    @Test
    fun theViewersDownloadSavesTheImageInTheDownloadsFolder() {
        // Without this grant, the download click would have to go through a permission request
        // first.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = startOnAPage("https://example.org/gallery")
        val viewer = activity.openLongPressedImage("https://example.org/cat.png")

        viewer.requireView().findViewById<View>(com.caltarex.imageviewer.R.id.download_image_button).performClick()

        // An unfiltered query returns every enqueued download; moveToFirst fails the test if there
        // are none, and the first entry must be the pressed image.
        val download = (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query())
        assertTrue(download.moveToFirst())
        assertEquals("https://example.org/cat.png", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)))
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals(Uri.fromFile(File(folder, "cat.png")).toString(), download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
    }

    /** Taps the address bar, then its QR entry, and reads the code in the reader that opens; its answer comes back. */
    private fun MainActivity.scanQrCode(text: String) {
        liteBrowserUi.getCurrentAddressBar().findViewById<View>(R.id.edit_text).requestFocus()
        // The result is ignored; the idle lets the focused address bar settle before its QR button
        // is clicked.
        program.idleUntil { false }
        liteBrowserUi.getCurrentAddressBar().findViewById<View>(R.id.qr_code_button).performClick()
        // The reader is started for a result, and Robolectric records the intent without launching
        // anything, so the test builds the reader itself from that intent.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(QrCodeActivity::class.java.name, started.intent.component!!.className)
        // setup() takes the reader through create, start and resume, so its views exist before
        // they are looked up.
        val reader = Robolectric.buildActivity(QrCodeActivity::class.java, started.intent).setup().get()
        reader.findViewById<BarCodeView>(R.id.bar_code_view).qrCodeReaderView.onCodeInFront(text)
        reader.findViewById<Button>(R.id.qr_code_accept_button).performClick()
        // Hands the reader's result code and result intent back to the main activity for the
        // captured request, as a finished reader would.
        shadowOf(this).receiveResult(started.intent, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
    }

    @Test
    fun aScannedAddressLoadsAndScannedTextIsSearched() {
        grant(Manifest.permission.CAMERA)
        // the reader opens only where the manifest declares it, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val activity = window.startOnTheSpeedDial()

        activity.scanQrCode("https://example.com/menu")
        // A scanned text that is a URL is loaded as it is.
        assertTrue(window.idleUntil { activity.lastLoadedUrl() == "https://example.com/menu" })

        activity.scanQrCode("table seven")
        // A scanned text that is not a URL becomes a search: the space is encoded as +, under the
        // Google custom search address.
        assertTrue(window.idleUntil { activity.lastLoadedUrl()!!.startsWith("https://cse.google.com/cse?q=table+seven&") })
    }

    @Test
    fun aRefusedCameraOffersTheAppSettings() {
        val activity = window.startOnTheSpeedDial()

        // The camera permission is not granted here, so the click leaves a fragment tagged MayI,
        // which is then given a denial for request code 1000.
        activity.liteBrowserUi.speedDial.addressBar.findViewById<View>(R.id.qr_code_button).performClick()
        activity.supportFragmentManager.findFragmentByTag("MayI")!!
            .onRequestPermissionsResult(1000, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))

        // The denial must show a MaterialDialog titled Camera access, and its positive button must
        // open the app details settings for this package.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Camera access", dialog.titleView.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)
    }

    @Test
    fun theBottomBarSharesTheCurrentPage() {
        val activity = startOnAPage("https://example.org/gallery")

        // Moves the main looper's clock 1100 ms on before clicking the menu, past the bottom bar's
        // one-second repeat-click guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        activity.findViewById<View>(R.id.menu).performClick()
        // The result is ignored; the idle lets the menu open before its share entry is clicked.
        window.idleUntil { false }
        activity.findViewById<View>(R.id.share).performClick()

        // Sharing goes through a chooser; the real send intent is its EXTRA_INTENT, whose text
        // must contain the page URL.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://example.org/gallery"))
    }

    @Test
    fun aPagesFileInputGetsThePickedFile() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = startOnAPage("https://example.org/form")
        var uploaded: Array<Uri>? = null
        val webView = activity.currentWebView()!!
        // Calls the web chrome client's file chooser directly, with a callback that stores the
        // URIs it is given.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { uploaded = it }, object : WebChromeClient.FileChooserParams() {
            override fun getAcceptTypes() = arrayOf("image/png", "image/jpeg")
            override fun getMode() = MODE_OPEN
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })

        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals("image/*", picker.intent.type)
        val picked = Uri.fromFile(File(activity.cacheDir, "photo.png"))
        // A RESULT_OK answer with the picked file as data must reach the page's callback as a
        // one-element array.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), uploaded?.toList())
    }

    @Test
    fun theTenthStartOffersSharingTheAppThroughAnInstalledMessenger() {
        // Installs two packages, each with a launcher activity, so the app can find installed
        // messengers to offer as share targets.
        listOf("com.whatsapp", "com.twitter.android").forEach { name ->
            val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            packages.installPackage(PackageInfo().apply { packageName = name })
            val launcher = ComponentName(name, "$name.Main")
            packages.addActivityIfNotPresent(launcher)
            packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // The stored launch count is set to 9; the start below raises it by one, making this the
        // tenth start.
        AlohaBrowserPreferencesSingleton.get().launchNumberForDefaultBrowser = 9
        val activity = window.start()
        // The sheet appears only after startup work has run, so the test waits until a
        // ShareAlohaDialogView fragment is present.
        window.idleUntil { activity.supportFragmentManager.fragments.any { it is ShareAlohaDialogView } }

        val sheet = activity.supportFragmentManager.fragments.first { it is ShareAlohaDialogView }
        val destinations = sheet.requireView().findViewById<LinearLayout>(com.caltarex.common.R.id.share_layout)
        // Two messengers are installed, yet three destination views are expected; the first must
        // send to com.twitter.android, even though that package was installed second.
        assertEquals(3, destinations.childCount)
        (destinations.getChildAt(0) as ShareDestinationView).performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.twitter.android", sent.`package`)
        // The shared text is a fixed prefix followed by the app's share link string.
        assertEquals("Try this browser: " + activity.getString(R.string.aloha_share_with_friends_link), sent.getStringExtra(Intent.EXTRA_TEXT))
        // Picking a destination must also record that sharing the app was done.
        assertTrue(AlohaBrowserPreferencesSingleton.get().isShareAlohaWithFriendsComplete)
    }
}
