package com.caltarex.browser.lite

import android.content.Intent
import android.os.Looper
import com.caltarex.browser.lite.bromium.internal.TabFactory
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.main.receiver.NetworkReceiver
import com.caltarex.browser.lite.presentation.main.receiver.networkChangeSubject
import com.caltarex.stubs.ApiServer
import com.caltarex.stubs.SuggestServer
import com.caltarex.vpncore.repository.VpnServersRetriever
import com.ioc.Ioc
import com.mopub.common.MoPub
import io.reactivex.subjects.PublishSubject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs the program from its start for a test: the replacement servers, then the launcher and each
 * hand-off up to the main window. The app's singletons are dropped around each test, as a new process
 * would start without them.
 */
class MainWindowRule : ExternalResource() {
    val server = ApiServer()
    private val suggestServer = SuggestServer()

    override fun before() {
        clearSingletons()
        // The tab factory is held by TabFactory's companion, made once a process with the singletons of its day
        Ioc.inject(TabFactory)
        server.start()
        suggestServer.start()
    }

    override fun after() {
        suggestServer.shutdown()
        server.shutdown()
        clearSingletons()
    }

    fun start(intent: Intent? = null): MainActivity = ProgramStart.launch(intent, MainActivity::class.java) as MainActivity

    /** Starts, then waits for the first tab: the speed dial, ready for a page. */
    fun startOnTheSpeedDial(): MainActivity = start().also { activity -> idleUntil { activity.tabsManager.currentTab != null } }

    /** Lets the main looper and background work run until the condition holds, for up to 10 s. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Opens the page in the current tab, as a link or a tile does, and lets the engine answer with it in the tab's history. */
    fun openPage(activity: MainActivity, url: String, finished: Boolean = true) {
        activity.callbacks.showInCurrentTab(url)
        idleUntil { activity.lastLoadedUrl() == url }
        shadowOf(activity.currentWebView()).pushEntryToHistory(url)
        activity.pageLoads(url, finished = finished)
    }

    /** Opens the settings screen from the bottom bar's menu; true once it shows. */
    fun openSettings(activity: MainActivity): Boolean {
        val bottomBar = activity.liteBrowserUi.bottomNavigation
        bottomBar.findViewById<View>(R.id.menu).performClick()
        idleUntil { false }
        bottomBar.findViewById<View>(R.id.settings).performClick()
        return idleUntil { activity.navController.currentDestination?.id == R.id.settingsFragment }
    }

    private fun clearSingletons() {
        VpnServersRetriever.clearCachedVpnServers()
        // a new process has no subscriber to the network subject or the local broadcasts, and has counted no network change
        val subscribers = PublishSubject::class.java.getDeclaredField("subscribers").apply { isAccessible = true }
        (subscribers.get(networkChangeSubject) as AtomicReference<Any>).set(PublishSubject::class.java.getDeclaredField("EMPTY").apply { isAccessible = true }.get(null))
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        NetworkReceiver.sendConnected = 0
        NetworkReceiver.sendNotConnected = 0
        // the MoPub SDK's own start state too: an init still running from the last test would make the next one wait forever
        listOf("sSdkInitialized", "sSdkInitializing").forEach { MoPub::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(null, false) }
        listOf("sAdapterConfigurationManager", "sPersonalInfoManager").forEach { MoPub::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        File("app/target/classes").walk().filter { it.name.endsWith("Singleton.class") }.forEach {
            val name = it.relativeTo(File("app/target/classes")).path.removeSuffix(".class").replace(File.separatorChar, '.')
            runCatching { Class.forName(name).getMethod("onCleared").invoke(null) }
        }
    }
}

/** The current tab's page, once the main window has a tab. */
fun MainActivity.currentWebView(): WebView? = tabsManager.currentTab?.webView()

/** The address that the current tab's page last loaded. */
fun MainActivity.lastLoadedUrl(): String? = currentWebView()?.let { shadowOf(it).lastLoadedUrl }

/** Typed in the speed dial's address bar and sent. */
fun MainActivity.typeInSpeedDialBar(text: String) {
    val editText = liteBrowserUi.speedDial.addressBar.findViewById<EditText>(R.id.edit_text)
    editText.requestFocus()
    editText.setText(text)
    editText.onEditorAction(EditorInfo.IME_ACTION_GO)
}

/** The current tab's page answers as the engine would: started, titled, loaded and, unless not [finished], finished. */
fun MainActivity.pageLoads(url: String, title: String? = null, finished: Boolean = true) {
    val webView = currentWebView()!!
    shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
    title?.let { shadowOf(webView).webChromeClient.onReceivedTitle(webView, it) }
    shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
    if (finished) shadowOf(webView).webViewClient.onPageFinished(webView, url)
}
