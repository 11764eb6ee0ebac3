/*
 * Exercises the VPN from the main window against a local VpnServer, reached by tapping and
 * long-pressing the address bar's VPN icon. Robolectric only records service starts, so
 * deliverServiceStarts builds MunityVpnService by hand and feeds it each recorded start.
 * ShadowVpnServiceBuilder turns establish() into a named pipe that the transport uses as its
 * tunnel. The class's own idleUntil interleaves main-looper time, real sleeps and service
 * delivery, so the service's real connection thread can make progress. VPN state held statically
 * in VpnProvider.holder is reset after each test together with the service.
 */
package com.caltarex.browser.lite.presentation.vpn

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.rendererrecyclerview.ItemModel
import com.caltarex.rendererrecyclerview.RendererRecyclerViewAdapter
import com.caltarex.stubs.VpnServer
import com.caltarex.vpn.settings.countrieslist.data.VpnCountry
import com.caltarex.vpnclient.VpnProvider
import com.caltarex.vpncore.repository.VpnServersRetriever
import com.pelnerio.vpn.service.MunityVpnService
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService

/**
 * The system's side of VpnService.Builder, which Robolectric lacks (its address parsing is Android's own):
 * the tunnel it gives is a FIFO, which the transport polls and reads like a tun.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    /**
     * Robolectric injects the builder being shadowed. The DNS, address and route calls return it
     * for chaining and record nothing.
     */
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    protected fun addDnsServer(address: String): VpnService.Builder = builder

    @Implementation
    protected fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    protected fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    protected fun establish(): ParcelFileDescriptor {
        // The temp file only provides a unique path. It is deleted so that mkfifo can create a
        // pipe there, and waitFor makes sure the pipe exists before it is opened.
        val tun = File.createTempFile("tun", null).apply { delete() }
        ProcessBuilder("mkfifo", tun.path).start().waitFor()
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)
    }
}

/**
 * The builder shadow is installed for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class])
class VpnFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    private val vpnServer = VpnServer()
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Holds the one service instance built by deliverServiceStarts, which is reused for later
     * starts until it stops itself.
     */
    private var service: MunityVpnService? = null
    /**
     * The Hosts extra of the most recent start intent, that is, the server the app last asked to
     * connect to.
     */
    private var lastHost: String? = null

    @Before
    fun startVpnServer() = vpnServer.start()

    @After
    fun stopVpnAndServer() {
        // Destroying the service and clearing the holder's connected and connecting flags keeps
        // VPN state from carrying into the next test.
        service?.onDestroy()
        VpnProvider.holder.isConnected = false
        VpnProvider.holder.isConnecting = false
        vpnServer.shutdown()
    }

    /** Hands the service starts the app asked for to the VPN service, as the system would; a service that stopped itself is gone. */
    private fun deliverServiceStarts() {
        // A service that called stopSelf is destroyed and forgotten, so the next start builds a
        // new one.
        service?.takeIf { shadowOf(it).isStoppedBySelf }?.let { it.onDestroy(); service = null }
        while (true) {
            // Drains every recorded start. Each one goes to onStartCommand with flags 0 and start
            // id 1.
            val intent = shadowOf(application).nextStartedService ?: return
            intent.getStringExtra("Hosts")?.let { lastHost = it }
            val running = service ?: Robolectric.buildService(MunityVpnService::class.java, intent).create().get().also { service = it }
            running.onStartCommand(intent, 0, 1)
        }
    }

    /**
     * The service's connection runs on a real thread, so the main looper's clock here runs no faster than real time:
     * the manager's 1 s wait before a restart leaves the old connection its second to end, as on a device.
     */
    private fun idleUntil(seconds: Int = 100, condition: () -> Boolean) = (1..seconds * 10).any {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
        deliverServiceStarts()
        condition()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns only once the server list has been fetched into the retriever's cache.
     */
    private fun startWithServers(): MainActivity = window.start().also { idleUntil { VpnServersRetriever.cachedVpnServers.isNotEmpty() } }

    private fun startConnected(): MainActivity = startWithServers().also {
        // A null prepare result means VPN consent is already granted, so the tap connects without
        // a consent screen.
        ShadowVpnService.setPrepareResult(null)
        it.clickVpnIcon()
        assertTrue(idleUntil { it.vpnManager.isConnected() })
    }

    private fun MainActivity.vpnIcon() = liteBrowserUi.speedDial.addressBar.vpnIcon

    private fun MainActivity.clickVpnIcon() {
        vpnIcon().performClick()
        idle()
    }

    private fun MainActivity.openPicker(): View {
        vpnIcon().performLongClick()
        idle()
        val sheet = supportFragmentManager.fragments.filterIsInstance<VpnLongTapBottomSheetFragment>().single()
        // The picker's list is the first child of the recycler_view frame, and it is polled until
        // its adapter holds items.
        assertTrue(idleUntil { sheet.view?.findViewById<FrameLayout>(R.id.recycler_view)?.getChildAt(0)?.let { (it as RecyclerView).adapter!!.itemCount > 0 } == true })
        return sheet.requireView()
    }

    private fun View.list() = findViewById<FrameLayout>(R.id.recycler_view).getChildAt(0) as RecyclerView

    /** Lays the list out and taps the view of the first row whose model matches. */
    private fun RecyclerView.tap(viewId: Int, match: (ItemModel) -> Boolean) {
        // indexOfFirst gives -1 when no row matches. The layout at 1080×5000 gives rows far down
        // the list a view holder, and !! fails the test if the row still has none.
        val position = (adapter as RendererRecyclerViewAdapter).getAllItems().indexOfFirst(match)
        measure(0, 0)
        layout(0, 0, 1080, 5000)
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(viewId).performClick()
        idle()
    }

    private fun MainActivity.destination() = navController.currentDestination?.id

    private fun setNetwork(connected: Boolean) {
        val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null active network info reads as offline, otherwise a connected Wi-Fi network is
        // reported. The connectivity broadcast then lets the app react.
        shadowOf(connectivity).setActiveNetworkInfo(if (!connected) null else
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        application.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun theAddressBarIconTurnsTheVpnOnAfterThePermissionAndOff() {
        // A non-null prepare intent means the system must ask for consent, so each tap starts that
        // screen for a result.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val activity = startWithServers()

        // refused first: the VPN stays off, and the next tap asks again
        activity.clickVpnIcon()
        // The consent screen is answered as cancelled.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(activity.vpnIcon().isConnected())

        activity.clickVpnIcon()
        val permission = shadowOf(activity).nextStartedActivityForResult
        // 142 is the request code the app uses when asking for VPN consent.
        assertEquals(142, permission.requestCode)
        assertTrue(activity.vpnManager.isConnecting())
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)

        assertTrue(idleUntil { activity.vpnManager.isConnected() })
        assertEquals("127.0.0.1", lastHost)
        // Notification 100254 carries the connected state.
        val notification = shadowOf(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(100254)
        assertEquals("Your connection is protected", shadowOf(notification).contentText)
        assertTrue(activity.vpnIcon().isConnected())

        activity.clickVpnIcon()
        assertTrue(idleUntil { !VpnProvider.holder.isConnected && !activity.vpnIcon().isConnected() })

        // the first tap also brought up the long-tap hint, whose icon opens the server picker
        val hint = activity.findViewById<ViewGroup>(R.id.vpn_hint_view_container).getChildAt(0)
        Thread.sleep(1600) // it takes no press in its first 1.5 s
        hint.findViewById<View>(R.id.vpn_icon_wrapper).performLongClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is VpnLongTapBottomSheetFragment })
    }

    @Test
    fun aFreeServerChosenInTheLongTapPickerTakesTheConnection() {
        val activity = startConnected()

        val picker = activity.openPicker()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<VpnLongTapBottomSheetFragment>().single()
        picker.list().tap(R.id.vpn_country_layout) { it is VpnCountry && it.countryCode == "us" }

        // The choice is stored as the country code and the host joined by a colon.
        assertEquals("us:localhost", activity.vpnPreferences.selectedVpnConfig)
        assertTrue(idleUntil { lastHost == "localhost" && activity.vpnManager.isConnected() })
        // and it stays up once the old connection has ended
        assertFalse(idleUntil(seconds = 6) { !activity.vpnManager.isConnected() || service == null })

        // the closed sheet's list no longer follows the choice
        val followed = sheet.injectVpnServerLocationViewModel.getSelectedVpnServerObservable().test()
        activity.vpnPreferences.selectedVpnConfig = "us:localhost"
        idle()
        // Only the value received on subscribing is counted; the config stored after the sheet
        // closed adds none.
        assertEquals(1, followed.valueCount())
    }

    @Test
    fun aPremiumServerInThePickerIsRefusedAndLeadsToTheBuyScreen() {
        val activity = startWithServers()

        activity.openPicker().list().tap(R.id.vpn_country_layout) { it is VpnCountry && it.countryCode == "de" }

        // A premium country opens the purchase screen instead of connecting. The stored config
        // keeps the default fastest-server entry and no connection starts.
        assertTrue(idleUntil { activity.destination() == R.id.noAdsInAppsFragment })
        assertEquals("fastest_server:127.0.0.1", activity.vpnPreferences.selectedVpnConfig)
        assertFalse(activity.vpnManager.isConnecting())
    }

    @Test
    fun theVpnStopsWhenTheNetworkDropsAndComesBackWithIt() {
        val activity = startConnected()

        // Losing the network must end the connection and the icon's connected state. Restoring it
        // must reconnect without another tap.
        setNetwork(false)
        assertTrue(idleUntil { !activity.vpnManager.isConnected() && !activity.vpnIcon().isConnected() })

        setNetwork(true)
        assertTrue(idleUntil { activity.vpnManager.isConnected() })
    }

    @Test
    fun aServerThatCannotBeReachedEndsInTheErrorDialog() {
        // With the local VPN server shut down, the connection attempt cannot reach it.
        vpnServer.shutdown()
        val activity = startWithServers()
        ShadowVpnService.setPrepareResult(null)
        // Reads the latest dialog's content, or empty text when there is no such MaterialDialog.
        val errorText = { ((ShadowDialog.getLatestDialog() as? MaterialDialog)?.contentView?.text ?: "").toString() }

        activity.clickVpnIcon()

        assertTrue(idleUntil { errorText().isNotEmpty() })
        // The message must begin with the unavailable-server text and a blank line. The assertion
        // message shows the whole text if it fails.
        assertTrue(errorText(), errorText().startsWith(activity.getString(R.string.dialog_content_vpn_server_unavailable) + "\n\n"))
        assertFalse(activity.vpnManager.isConnected())
        // and the failure's log goes to the API
        assertTrue(idleUntil { window.server.posts().any { it.startsWith("/v1/log?error=") && !it.startsWith("/v1/log?error=&") } })
    }
}
