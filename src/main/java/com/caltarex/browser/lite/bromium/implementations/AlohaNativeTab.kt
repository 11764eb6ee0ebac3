/*
 * AlohaTabFactory puts either an InternalAlohaTab or a FrozenTab behind an AlohaTab through this
 * interface. freeze reads webState and themeColor from a tab's engine to build the FrozenTab that
 * can later stand in for it.
 */
package com.caltarex.browser.lite.bromium.implementations

import android.os.Bundle
import com.caltarex.browser.lite.bromium.abstraction.TabClientListener
import com.caltarex.browser.lite.bromium.internal.AlohaBaseWebView
import com.caltarex.browser.lite.services.UserAgentType

/**
 * What a tab engine does: a live WebView tab (InternalAlohaTab), a suspended one (FrozenTab), or
 * the AlohaTab wrapping either.
 */
interface AlohaNativeTab {
    fun isLoaded(): Boolean
    fun isStarted(): Boolean
    fun isFailed(): Boolean
    fun setUserAgent(agentType: UserAgentType)
    fun userAgentType(): UserAgentType
    fun setProgress(progress: Int)
    fun progress(): Int
    fun updateFontSize()
    fun setStarted()
    fun setState(state: AlohaState)
    fun state(): AlohaState
    /**
     * Takes a Bundle in the form that webState produces.
     */
    fun restoreWebState(bytes: Bundle)
    fun webState(): Bundle
    fun load(url: String)
    fun clearCache(includeDiskFiles: Boolean)
    fun reload(url: String)
    fun onShouldOverrideUrlLoading(url: String)
    fun networkAvailable(isAvailable: Boolean)
    fun themeColor(): Int
    /**
     * Nullable, since an engine may have no WebView.
     */
    fun webView(): AlohaBaseWebView?
    fun attachListener(listener: TabClientListener)
    fun destroy()
    fun url(): String
    fun title(): String
    fun securityLevelForWebContents(): Int
    fun unSubscribe()
}
