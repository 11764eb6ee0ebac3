/*
 * Runs a VPN as an Android foreground service whose packet handling is done by native functions
 * from the "native-client" library. onStartCommand passes tunnel parameters from an asset file to
 * the native side, reads host, port and app name from the start intent's extras, and starts a
 * worker thread on this object's run. run resolves the host and tries each address through
 * connectToIp, which opens and protects a native socket, connects, establishes the tun interface
 * and then calls native start. State and Error values go out as local broadcasts on the
 * "com.pelnerio.vpn" action, and ServiceHandler collects this class's log records into the shared
 * logs text.
 */
package com.pelnerio.vpn.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerio.vpn.client.MunityConfigurationKeys
import java.io.IOException
import java.net.InetAddress
import java.util.Date
import java.util.Properties
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * Also a Runnable, so the same instance is the body of its worker thread; address, port, appName
 * and extras are written in onStartCommand before the thread starts and are read by run and
 * configureTunnel on that thread.
 */
class MunityVpnService : VpnService(), Runnable {
    companion object {
        init {
            // Runs when the class is initialised, so the library is loaded before any external
            // function below can be called.
            System.loadLibrary("native-client")
        }

        /**
         * These resource names are resolved at runtime through getIdentifier; a missing resource
         * gives identifier 0, and buildNotification then falls back to an empty text or the
         * library icon.
         */
        const val SMALL_ICON_DRAWABLE_RESOURCE_KEY = "ic_status_bar_aloha_vpn"
        const val DESCRIPTION_RESOURCE_KEY_CONNECTING = "aloha_vpn_connecting"
        const val DESCRIPTION_RESOURCE_KEY_CONNECTED = "aloha_vpn_protected"

        /**
         * Extra key and value added to the intent that the notification opens when tapped.
         */
        const val INTENT_EXTRA_KEY_SOURCE = "intent_source"
        const val INTENT_EXTRA_VALUE_SOURCE = "vpn_notification"

        const val INTERFACE_ROUTE = "0.0.0.0"
        const val INTERFACE_ADDRESS = "10.20.254.254"

        const val notificationId = 100254

        /**
         * Shared by all instances. ServiceHandler.publish appends to it, and onStartCommand clears
         * it on each accepted start; both do so while holding the ServiceHandler lock.
         */
        private var logBuffer = ""

        val logs get() = logBuffer
    }

    /**
     * Worker that runs run(); a new one is created for each accepted start command.
     */
    private var thread: Thread? = null
    /**
     * Set when a start command with extras is accepted and cleared only by onStop, so while it is
     * true further start commands with extras return at once.
     */
    private var started = false
    /**
     * tun interface returned by establish in configureTunnel; closed and cleared by closeTunnel.
     */
    private var descriptor: ParcelFileDescriptor? = null
    /**
     * Guards startForeground so the foreground call is made at most once until
     * stopForegroundNotification clears it.
     */
    private var foregroundStarted = false
    private var extras: Bundle? = null
    val log: Logger = Logger.getLogger(MunityVpnService::class.java.name)

    /**
     * Title, text and icon are looked up by resource name, and a failed lookup gives an empty
     * title or text or the ic_vpn icon. If startMunityService has set startActivityQualifierName,
     * tapping the notification opens that activity class. If the class cannot be loaded, the error
     * is printed and the builder is returned without a tap action.
     */
    private fun buildNotification(smallIcon: String, descriptionResourceKey: String): NotificationCompat.Builder {
        val requireForegroundResourceIdentifier: Int = applicationContext.getResources()
                .getIdentifier("aloha_vpn", "string", applicationContext.getPackageName())
        val descriptionResourceIdentifier: Int = applicationContext.getResources().getIdentifier(
                descriptionResourceKey,
                "string",
                applicationContext.packageName
        )
        val smallIconIdentifier = applicationContext.resources.getIdentifier(smallIcon, "drawable", applicationContext.packageName)
        val contentTitle =
                if (requireForegroundResourceIdentifier > 0) applicationContext.getString(
                        requireForegroundResourceIdentifier
                ) else ""
        val contentText: String = if (descriptionResourceIdentifier > 0) applicationContext.getString(
                descriptionResourceIdentifier
        ) else ""

        // Create the notification you want to show.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, "alohaVpn")
                .setSmallIcon(if (smallIconIdentifier > 0) smallIconIdentifier else com.pelnerio.vpn.R.drawable.ic_vpn)
                .setContentTitle(contentTitle)
                .setContentText(contentText)

        try {
            if (startActivityQualifierName != null) {

                // Class.forName throws when the name cannot be loaded; the catch below handles it.
                val startActivityQualifierClass: Class<*> = Class.forName(startActivityQualifierName!!)
                // Set the notification's tap action.
                val notificationIntent = Intent(this, startActivityQualifierClass)
                notificationIntent.putExtra(INTENT_EXTRA_KEY_SOURCE, INTENT_EXTRA_VALUE_SOURCE)
                builder.setContentIntent(
                        PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                0
                        )
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return builder
    }

    /**
     * Does nothing if the service is already in the foreground, so the calls in both onCreate and
     * onStartCommand are harmless.
     */
    private fun startForegroundNotification(descriptionResourceKey: String) {
        if (foregroundStarted) return

        startForeground(
                notificationId,
                buildNotification(SMALL_ICON_DRAWABLE_RESOURCE_KEY, descriptionResourceKey).build()
        )
        foregroundStarted = true
    }

    /**
     * Created on first use, which is the notify call in connectToIp.
     */
    private val notificationManager: NotificationManager by lazy {
        getSystemService(
                Context.NOTIFICATION_SERVICE
        ) as NotificationManager
    }

    /**
     * Notification channels exist only from API 26; on older versions NotificationCompat ignores
     * the channel id given to the builder.
     */
    private fun createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                    NotificationChannel("alohaVpn", "VPN", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Besides leaving the foreground state, this also cancels notificationId, which removes the
     * notification that connectToIp reposts with the same id through notify.
     */
    private fun stopForegroundNotification() {
        try {
            stopForeground(true)
            foregroundStarted = false

            val nManager =
                    getSystemService(
                            Context.NOTIFICATION_SERVICE
                    ) as NotificationManager
            nManager.cancel(notificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Enters the foreground with the connecting text as soon as the service is created, before any
     * start command is handled.
     */
    override fun onCreate() {
        super.onCreate()

        createNotificationChannel2()
        startForegroundNotification(DESCRIPTION_RESOURCE_KEY_CONNECTING)
    }

    /**
     * closeTunnel already broadcasts DISCONNECTING and then DISABLED, so listeners receive
     * DISABLED twice here.
     */
    override fun onDestroy() {
        Log.i("MunityVpnServer", "onDestroy")
        log.log(Level.CONFIG, "SERVICE_DESTROYED")
        closeTunnel()
        broadcastState(State.DISABLED)
        stopForegroundNotification()
    }

    /**
     * Implemented in native-client. Callers treat a blank string from connect and start as success
     * and any other text as an error description. run treats the return of start as the end of the
     * tunnel session.
     */
    private external fun makeStreamSocket(): Int
    private external fun connect(streamSocketFD: Int, peerAddress: String, peerPort: Int): String
    private external fun setParameter(name: String, value: String)
    private external fun start(tun: Int, streamSocketFD: Int): String
    private external fun stop(streamSocketFD: Int)

    /**
     * Defaults kept when the start extras lack the matching key; the port falls back to 443.
     */
    private var address = ""
    private var port = 443
    private var appName = ""

    /**
     * A start intent without extras is treated as a stop request: onStop is called and nothing is
     * started. With extras, a start that arrives while started is true is ignored. Every path
     * returns START_NOT_STICKY, so the system does not restart the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("MunityVpnServer", "onStartCommand")
        this.extras = intent?.extras
        if (this.extras != null) {
            if (started) return START_NOT_STICKY
            startForegroundNotification(DESCRIPTION_RESOURCE_KEY_CONNECTING)

            Log.i("MunityVpnServer", "onCreate")
            // The handler is removed before it is added, so it is attached only once even after
            // repeated starts.
            log.removeHandler(ServiceHandler)
            log.addHandler(ServiceHandler)
            thread = Thread(this)
            started = true

            // Native tunnel parameters bundled with the app assets
            val properties = Properties()
            // If the asset is missing or cannot be read, the whole process exits, not just the
            // service.
            try {
                applicationContext.assets.open("libtunnel.properties").use { stream ->
                    properties.load(stream)
                }
            } catch (e: IOException) {
                log.log(Level.SEVERE, "FAIL_TO_READ_CONFIG_FILE", e)
                System.exit(99)
            }
            // Every property is passed to the native side before the worker thread starts, and so
            // before any connect.
            for ((name, value) in properties) {
                setParameter(name.toString(), value.toString())
            }
        } else {
            this.onStop()
            return START_NOT_STICKY
        }
        // Uses the same lock that ServiceHandler.publish takes, so clearing cannot interleave with
        // an append.
        synchronized(ServiceHandler) {
            logBuffer = ""
        }
        if (thread?.state == Thread.State.TERMINATED) {
            thread = Thread(this)
        }
        // getString with a default keeps the previous address when the key is absent. On an
        // exception a GenericError is broadcast and the worker is not started.
        try {
            this.address = this.extras!!.getString(MunityConfigurationKeys.Hosts.keyName, this.address)
        } catch (throwable: Throwable) {
            this.broadcastError(Error.GenericError("Cannot retrieve address: ${throwable.message}"))
            return START_NOT_STICKY
        }
        this.port = this.extras!!.getInt(MunityConfigurationKeys.Ports.keyName, this.port)
        this.appName = this.extras!!.getString("appName", this.appName)

        // Elvis binds tighter than ==, so this reads (state ?: NEW) == NEW and only a thread that
        // has not yet started is started.
        if (thread?.state ?: Thread.State.NEW == Thread.State.NEW) {
            thread?.start()
        }
        log.log(Level.INFO, "START")
        return START_NOT_STICKY
    }

    /**
     * Runs when the user removes the app's task: the tunnel is closed and the notification
     * removed, but the service itself is not stopped here.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Log.i("MunityVpnServer", "onTaskRemoved")

        log.log(Level.CONFIG, "TASK_REMOVED")
        closeTunnel()
        stopForegroundNotification()
    }

    /**
     * Tries each resolved address in order until connectToIp returns NoError, and broadcasts only
     * the last attempt's error. The interrupt checks let onStop end the loop between attempts.
     * stopSelf is called on every path, including after a thrown exception.
     */
    override fun run() {
        try {
            if (Thread.currentThread().isInterrupted) return
            Log.i("MunityVpnServer", "run")

            // Resolution failure throws, and the outer catch reports it as a GenericError.
            val addresses = InetAddress.getAllByName(address)
            Log.i("MunityVpnServer", "found ips: " + addresses.map { addr ->
                addr.hostAddress
            })

            var lastStatus: Error = Error.NoError

            for (addr in addresses) {
                if (Thread.currentThread().isInterrupted) break;
                Log.i("MunityVpnServer", "try connect to: " + addr.hostAddress)
                lastStatus = this.connectToIp(addr.hostAddress)
                // Error has no equals override, so this is an identity check; only the NoError
                // singleton passes, because each failure is a new instance.
                if (lastStatus == Error.NoError) {
                    Log.i("MunityVpnServer", "connected to: " + addr.hostAddress)
                    break
                }
                if (Thread.currentThread().isInterrupted) break;
                Log.i("MunityVpnServer", "next")
            }

            Log.i("MunityVpnServer", "end loop lastStatus: " + lastStatus)

            if (lastStatus != Error.NoError) {
                this.broadcastError(lastStatus)
            }

            this.stopSelf()
            try {
                stopForeground(true)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            log.log(Level.SEVERE, "ERROR", e)
            broadcastError(Error.GenericError(e.message ?: "Cannot connect to VPN"))
            this.stopSelf()
        }
    }

    /**
     * Establishes the tun interface with MTU 1460, one fixed DNS server, the address
     * INTERFACE_ADDRESS/24 and a route for all IPv4 traffic. Returns null when establish returns
     * null, which the platform does when the app is not prepared as a VPN, and also when any
     * exception is thrown.
     */
    private fun configureTunnel(): ParcelFileDescriptor? {
        Log.i("MunityVpnServer", "configure")
        var result: ParcelFileDescriptor? = null
        try {
            val builder = Builder()
                    .setMtu(1460)
                    .addDnsServer("8.8.8.8")
                    .addAddress(INTERFACE_ADDRESS, 24)
                    .addRoute(INTERFACE_ROUTE, 0)
                    .setConfigureIntent(null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later, only appName is routed through the tunnel unless the extras
                // hold isVpnPhoneWideEnabled=true. With no extras the test is null == false, so no
                // app restriction is set.
                if (this.extras?.getBoolean("isVpnPhoneWideEnabled", false) == false) {
                    try {
                        // android.content.pm.PackageManager$NameNotFoundException
                        builder.addAllowedApplication(appName)
                    } catch (t: Throwable) {
                        log.log(Level.SEVERE, "FAIL_TO_SET_ALLOWED_APP", t)
                    }
                }
            }
            builder.setSession("Aloha VPN")
            result = builder.establish()
            if (result != null) {
                log.log(Level.INFO, "FD: " + result.fd)
            }
        } catch (e: Exception) {
            log.log(Level.SEVERE, "TUN_SETUP_FAILED", e)
        }
        return result;
    }

    /**
     * The socket is protected before connect, so its own traffic bypasses the VPN. The tun
     * interface is configured only after the server accepts the connection. Returns NoError once
     * native start has returned with a blank error or one of the disconnect texts listed below,
     * and a specific Error otherwise; every failure path closes the tunnel first.
     */
    private fun connectToIp(ip: String): Error {
        Log.i("MunityVpnServer", "connectToIp: " + ip)
        this.broadcastState(State.CONNECTING)

        this.log.log(Level.INFO, "CONNECT_TO: $ip:$port")
        this.socketFd = this.makeStreamSocket()
        this.protect(this.socketFd)

        // Example: an error text containing "unreachable" or "progress" becomes Unreachable, and
        // any other non-blank text becomes GenericError.
        var connectError = this.connect(this.socketFd, ip, this.port)
        if (!connectError.isBlank()) {
            Log.i("MunityVpnServer", "not connected ip: " + ip)
            this.broadcastState(State.DISABLED)
            this.log.log(Level.SEVERE, "ERROR_CONNECT_TO: $ip:$port")
            this.log.log(Level.SEVERE, "CONNECT_ERROR: $connectError")
            this.closeTunnel()

            return if (connectError.contains("unreachable")) {
                Error.Unreachable(connectError)
            } else if (connectError.contains("progress")) {
                Error.Unreachable(connectError)
            } else {
                Error.GenericError(connectError)
            }

        }
        Log.i("MunityVpnServer", "connected: " + ip)
        this.log.log(Level.INFO, "CONNECTION_ESTABLISHED")

        // Kept in the field so closeTunnel can close the interface later.
        this.descriptor = this.configureTunnel()
        val configure = this.descriptor
        if (configure == null) {
            this.log.log(Level.SEVERE, "CONFIGURE_IS_NULL")
            this.closeTunnel()
            this.broadcastState(State.DISABLED)
            return Error.TunnelSetupFailed("Cannot configure VPN client")
        }

        Log.i("MunityVpnServer", "connected State.CONNECTED")
        this.broadcastState(State.CONNECTED)

        // Reposts the notification under the same id, replacing the connecting text with the
        // connected text.
        this.notificationManager
                .notify(
                        notificationId,
                        buildNotification(
                                SMALL_ICON_DRAWABLE_RESOURCE_KEY,
                                DESCRIPTION_RESOURCE_KEY_CONNECTED
                        ).build()
                )

        Log.i("MunityVpnServer", "before start")
        // Hands the tun file descriptor and the connected socket to the native side; execution
        // continues here only when start returns.
        val error = this.start(configure.fd, this.socketFd)
        Log.i("MunityVpnServer", "after start")
        if (error.isBlank()) {
            this.log.log(Level.INFO, "CLOSED_SUCCESSFULLY")
        } else {
            this.log.log(Level.SEVERE, "CLOSED_WITH_CODE: $error")
            // These five texts count as an ordinary end: the tunnel is closed and NoError is
            // returned, so run stops trying further addresses. Example: "Broken pipe" yields
            // NoError, while a text containing "SSL" and none of these yields AuthFailed.
            if (error.contains("POLLERR")) {
                this.closeTunnel()
            } else if (error.contains("POLLINVAL")) {
                this.closeTunnel()
            } else if (error.contains("Broken pipe")) {
                this.closeTunnel()
            } else if (error.contains("stop requested")) {
                this.closeTunnel()
            } else if (error.contains("Error: 32")) {
                this.closeTunnel()
            } else {
                if (error.contains("SSL")) {
                    this.closeTunnel()
                    this.broadcastState(State.DISABLED)
                    return Error.AuthFailed(error)
                } else {
                    this.closeTunnel()
                    this.broadcastState(State.DISABLED)
                    return Error.GenericError(error)
                }
            }
        }
        return Error.NoError
    }

    /**
     * Holds -1 until the first connectToIp creates a socket; it is not reset after stop.
     */
    var socketFd = -1

    /**
     * Called from connectToIp, onStop, onDestroy and onTaskRemoved, so it can run several times
     * for one session. Clearing descriptor stops a repeat call from closing the interface again.
     * Each call broadcasts DISCONNECTING and then DISABLED.
     */
    private fun closeTunnel() {
        this.log.log(Level.INFO, "CLOSE_TUN")
        this.broadcastState(State.DISCONNECTING)
        this.stop(this.socketFd)
        this.descriptor?.close()
        this.descriptor = null
        this.broadcastState(State.DISABLED)
    }

    /**
     * The interrupt only sets the flag that run checks between address attempts. A session already
     * inside native start is not ended by it; closeTunnel calls native stop on the socket.
     */
    private fun onStop() {
        this.stopForegroundNotification()
        this.thread?.interrupt()

        this.log.log(Level.INFO, "STOP")
        this.closeTunnel()
        this.started = false
    }

    /**
     * State and Error are both Serializable, so each travels as a serializable extra. They use
     * separate keys, "state" and "error", on the same action.
     */
    private fun broadcastState(state: State) {
        val intent = Intent("com.pelnerio.vpn")
        intent.putExtra("state", state)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun broadcastError(error: Error) {
        val intent = Intent("com.pelnerio.vpn")
        intent.putExtra("error", error)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Attached to this class's logger in onStartCommand. Each record becomes one line in logBuffer
     * holding a timestamp, the level and the message. close and flush have nothing to release or
     * write.
     */
    object ServiceHandler : Handler() {
        override fun close() {
        }

        override fun flush() {
        }

        override fun publish(record: LogRecord?) {
            if (record == null) return
            // Locks the ServiceHandler object itself, which is the same lock onStartCommand takes
            // when it clears the buffer.
            synchronized(this) {
                // Formats the current time as day of month, abbreviated month name,
                // hours:minutes:seconds and three-digit milliseconds; each %1$ reuses the single
                // Date argument.
                logBuffer += String.format("%1\$te %1\$tb %1\$tT %1\$tL", Date())
                logBuffer += " [" + record.level + "]"
                logBuffer += " " + record.message + "\n"
            }
        }

    }
}
