/*
 * Wraps a swappable native tab held in `internal` and adds tab-level state on top of it: a pending
 * address, an HTTP warning mode, a history-saved flag and screenshot cache keys. Most calls go
 * straight to `internal`, while url(), title(), themeColor(), picassoUrl() and the security level
 * apply this state first. suspend() replaces the live tab with a frozen snapshot, and initialize()
 * builds a new live tab from TabFactory and restores the saved web state into it. Coroutines
 * started from this tab run on the UI context.
 */
package com.caltarex.browser.lite.bromium.implementations

import android.net.Uri
import android.os.Bundle
import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.basetabsmanager.TabsScreenshotManager
import com.caltarex.basetabsmanager.defaultThemeColor
import com.caltarex.basetabsmanager.getThemedAssetColor
import com.caltarex.basetabsmanager.getThemedSecondaryAssetColor
import com.caltarex.basetabsmanager.isValidThemeColor
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.bromium.abstraction.TabClientListener
import com.caltarex.browser.lite.bromium.internal.AlohaBaseWebView
import com.caltarex.browser.lite.bromium.internal.TabFactory
import com.caltarex.browser.lite.services.UserAgentType
import com.caltarex.browser.lite.utils.BitmapUtils
import com.caltarex.browser.lite.utils.isValidUrl
import com.caltarex.common.isSpeedDialUrl
import com.caltarex.common.managers.SecureState
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.URLHelpers
import com.caltarex.common.utils.isGoogleCseUrl
import com.caltarex.common.utils.punyDecode
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.StringProvider
import com.caltarex.extensions.toggleVisible
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AlohaTab(
    val id: Int,
    var placementIndex: Int,
    private val isPrivate: Boolean,
    var internal: AlohaNativeTab,
    private val stringProvider: StringProvider,
    private val contextProvider: LocalizedApplicationContextProvider,
    private val speedDialScreenshotManager: SpeedDialScreenshotManager,
    private val tabsScreenshot: TabsScreenshotManager,
    private val urlHelpers: URLHelpers
) : AlohaNativeTab,
    TabManagerModel,
    CoroutineScope {

    companion object {
        const val picassoTabUrlScheme = "tabs://"
    }

    var isOpenFromTile = false
    /**
     * url() reports this address ahead of the native tab's own. initialize() sets it for restored
     * pages that are not speed dial, and load() and reload(url) clear it.
     */
    var pendingUrl: String? = null
    var latestRequestedUrl: String? = null
    var touchIconUrl: String? = null
    var isPopup = false
    var isHistorySaved = false
    var isInHttpWarningState = false
    /**
     * Holds the full warning address while warning mode is on, and is null otherwise;
     * setHttpWarningState keeps the two in step.
     */
    private var httpWarningUrl: String? = null

    override val coroutineContext: CoroutineContext
        get() = UI

    override val manager get() = tabsScreenshot

    override fun isLoaded(): Boolean {
        return internal.isLoaded()
    }

    override fun isStarted(): Boolean {
        return internal.isStarted()
    }

    override fun isFailed(): Boolean {
        return internal.isFailed()
    }

    override fun setUserAgent(agentType: UserAgentType) {
        internal.setUserAgent(agentType)
    }

    override fun userAgentType() = internal.userAgentType()

    override fun setProgress(progress: Int) {
        internal.setProgress(progress)
    }

    override fun progress(): Int {
        return internal.progress()
    }

    override fun updateFontSize() {
        internal.updateFontSize()
    }

    /**
     * A page starts loading: its visit is not in history yet.
     */
    override fun setStarted() {
        isHistorySaved = false
        internal.setStarted()
    }

    override fun setState(state: AlohaState) {
        internal.setState(state)
    }

    override fun state() = internal.state()

    override fun restoreWebState(bytes: Bundle) {
        internal.restoreWebState(bytes)
    }

    override fun webState() = internal.webState()

    override fun load(url: String) {
        // Warning mode is set before loading so that url(), title() and the security level
        // describe the warning page at once.
        setHttpWarningState(url.startsWith("aloha://httpwarning/originalUrl="), url)
        latestRequestedUrl = url
        // Clearing the pending address lets url() follow the native tab again.
        pendingUrl = null
        internal.load(url)
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        internal.clearCache(includeDiskFiles)
    }

    override fun reload(url: String) {
        pendingUrl = null
        internal.reload(url)
    }

    override fun onShouldOverrideUrlLoading(url: String) {
        internal.onShouldOverrideUrlLoading(url)
    }

    override fun networkAvailable(isAvailable: Boolean) {
        internal.networkAvailable(isAvailable)
    }

    /**
     * An invalid color falls back to the default for the tab's privacy mode. A valid one gets its
     * alpha byte forced opaque, so 0x00336699 becomes 0xFF336699.
     */
    override fun themeColor() = with(internal.themeColor()) {
        if (!isValidThemeColor()) {
            return@with defaultThemeColor(isPrivate(), contextProvider.context())
        }
        return@with 0xff000000.toInt() or this
    }

    override fun themeAssetColor() = themeColor().getThemedAssetColor(isPrivate())

    override fun themeSecondaryAssetColor() = themeColor().getThemedSecondaryAssetColor(isPrivate())

    override fun webView(): AlohaBaseWebView? {
        return internal.webView()
    }

    override fun attachListener(listener: TabClientListener) {
        internal.attachListener(listener)
    }

    override fun destroy() {
        internal.destroy()
    }

    /**
     * Decodes the native tab's URL only and ignores pendingUrl and warning mode, unlike url().
     */
    val url: String?
        get() = punyDecode(urlHelpers, internal.url())

    override fun url(): String {
        // In warning mode the stored address is returned without decoding. Otherwise pendingUrl
        // takes priority over the native URL, and the result goes through punyDecode.
        return if (isInHttpWarningState && httpWarningUrl != null) {
            httpWarningUrl!!
        } else punyDecode(urlHelpers, pendingUrl ?: internal.url())
    }

    fun getCurrentNavigationEntryUrl(): String? {
        return webView()?.url
    }

    fun titleForUser(): String {
        val url = url()
        // A Google CSE results page is titled with the localized search string instead of the page
        // title.
        return if (isGoogleCseUrl(url)) {
            stringProvider.getString(R.string.title_search)
        } else {
            title()
        }
    }

    override fun title(): String {
        if (isInHttpWarningState) {
            return url()
        }
        val nativeTabTitle = internal.title()
        // While a navigation is pending but the native tab still shows the speed dial title, the
        // pending address is shown.
        return if (!pendingUrl.isNullOrEmpty() && nativeTabTitle == stringProvider.getString(R.string.speed_dial)) {
            punyDecode(urlHelpers, pendingUrl!!)
        } else if (nativeTabTitle == "" && url.isValidUrl()) {
            val host = Uri.parse(url).host
            punyDecode(urlHelpers, host ?: "")
        } else {
            nativeTabTitle
        }
    }

    override fun picassoUrl(): String {
        // All speed dial tabs of one privacy mode share one screenshot key, and all warning pages
        // share one fixed key.
        return if (isSpeedDial) {
            speedDialScreenshotManager.screenShotName(isPrivate())
        } else {
            if (isInHttpWarningState) {
                "aloha://httpwarning/originalUrl="
            } else {
                return picassoTabUrlScheme + id
            }
        }
    }

    fun resumeIfNeed() {
        webView()?.onResume()
    }

    fun onResume() {
        // Unlike resumeIfNeed(), this also makes the view visible again.
        webView()?.apply {
            onResume()
            toggleVisible(true)
        }
    }

    fun disableScrollEvents() {
        // Replaces the view's only touch listener, such as the scroll detector that
        // AlohaWebView.create installs.
        webView()?.setOnTouchListener(emptyTouchEvents)
    }

    fun onPause() {
        webView()?.onPause()
    }

    fun fullPause() {
        webView()?.onPause()
    }

    fun togglePause(isPaused: Boolean) {
        if (isPaused) {
            onPause()
        } else {
            onResume()
        }
    }

    fun initialize() {
        // The web state and url() have to be read before `internal` is replaced; after that they
        // would come from the new tab.
        val data = internal.webState()
        val url = url()
        val tab = TabFactory.factory.initializeInternal(isPrivate())
        // The new tab's client is pointed at this wrapper, and the tab keeps the old user agent.
        tab.client?.setTab(this)
        tab.setUserAgent(internal.userAgentType())
        internal = tab
        // The restored page counts as already saved to history; setStarted() clears the flag when
        // the next page starts.
        isHistorySaved = true
        internal.restoreWebState(data)
        setHttpWarningState(url.startsWith("aloha://httpwarning/originalUrl="), url)
        // A restored address that is not speed dial becomes pendingUrl, so url(), title() and
        // isSpeedDial report it before the native tab loads.
        if (!isSpeedDialUrl(url)) {
            pendingUrl = url
        }
    }

    fun reload() {
        internal.reload(url())
    }

    fun suspend() {
        // The frozen copy is made before the live tab is destroyed.
        val suspendedTab = freeze()
        internal.destroy()
        internal = suspendedTab
    }

    override fun touchIcon() = touchIconUrl

    suspend fun saveTitle(): String {
        // Switches to the UI context so that title() reads tab state there.
        return withContext(UI) { title() }
    }

    suspend fun saveUrl(): String {
        return withContext(UI) { url() }
    }

    val isInitialized: Boolean
        get() = internal !is FrozenTab

    fun stop() {
        webView()?.stopLoading()
        webView()?.stopLoading()
        // The state is forced to LOADED however far loading had got.
        setState(AlohaState.LOADED)
    }

    fun setInitialized(initialized: Boolean) = Unit

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AlohaTab
        // Identity is the privacy mode plus id. placementIndex and `internal` are ignored, so a
        // tab stays equal across suspend() and initialize().
        return isPrivate() == other.isPrivate() && id == other.id
    }

    override fun hashCode(): Int {
        // Matches equals: private id 5 hashes to 36, and normal id 5 hashes to 5.
        return 31 * (if (isPrivate()) 1 else 0) + id
    }

    override fun toString(): String {
        return "$id ${internal.url()}"
    }

    fun setDirty() {
        // Drops the bitmap cached under the current picassoUrl() key, which depends on the speed
        // dial and warning state at call time.
        BitmapUtils.clear(picassoUrl())
    }

    override fun securityLevelForWebContents(): Int {
        // Warning mode reports HTTP_SHOW_WARNING's ordinal in place of the native level.
        return if (isInHttpWarningState) {
            SecureState.HTTP_SHOW_WARNING.ordinal
        } else internal.securityLevelForWebContents()
    }

    override fun unSubscribe() {
        internal.unSubscribe()
    }

    override fun isPrivate() = isPrivate

    fun setHttpWarningState(isInHttpWarningState: Boolean, httpWarningUrl: String?) {
        // Acts only when entering warning mode or already in it, so ordinary loads outside warning
        // mode leave progress and state alone. Leaving warning mode clears the stored address.
        if (isInHttpWarningState || this.isInHttpWarningState) {
            this.isInHttpWarningState = isInHttpWarningState
            this.httpWarningUrl = if (isInHttpWarningState) httpWarningUrl else null
            if (isInHttpWarningState) {
                setProgress(100)
                setState(AlohaState.LOADED)
            }
        }
    }

    val isShareable: Boolean
        get() = isInitialized && !isSpeedDial

    val isSpeedDial: Boolean
        get() {
            // A pending non speed dial url means the tab is about to leave the speed dial
            val pending = pendingUrl
            // A pending address that is not speed dial already counts as leaving the speed dial,
            // whatever the native tab still shows.
            if (pending != null && !isSpeedDialUrl(pending)) {
                return false
            }
            return isSpeedDialUrl(internal.url())
        }
}
