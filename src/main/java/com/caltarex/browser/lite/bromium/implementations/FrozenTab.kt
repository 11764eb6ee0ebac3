/*
 * Holds a fixed snapshot of a tab (title, URL, saved web state, privacy mode, security level,
 * theme color and user agent) and implements AlohaNativeTab with no web view. Getters return the
 * stored values, state() reports NOT_LOADED and progress reads 100. Every command, including load
 * and destroy, does nothing. AlohaTab.isInitialized is false while this is its `internal`, and
 * initialize() reads webState() and url() from it to rebuild a live tab.
 */
package com.caltarex.browser.lite.bromium.implementations

import android.os.Bundle
import com.caltarex.browser.lite.bromium.abstraction.TabClientListener
import com.caltarex.browser.lite.services.UserAgentType

class FrozenTab(
    val id: Int,
    val title: String,
    val url: String,
    val state: Bundle,
    val isPrivate: Boolean,
    val securityLevelForWebContents: Int,
    val themeColor: Int,
    val userAgentType: UserAgentType
) : AlohaNativeTab {

    override fun isLoaded(): Boolean {
        return false
    }

    override fun isStarted(): Boolean {
        return false
    }

    override fun isFailed(): Boolean {
        return false
    }

    override fun setUserAgent(agentType: UserAgentType) {
    }

    override fun progress(): Int {
        // Progress reads as complete even though state() reports NOT_LOADED.
        return 100
    }

    override fun setProgress(progress: Int) {
        //empty
    }

    override fun updateFontSize() {
    }

    override fun setStarted() {
        //empty
    }

    override fun setState(state: AlohaState) {
        //empty
    }

    override fun state(): AlohaState {
        return AlohaState.NOT_LOADED
    }

    override fun restoreWebState(bytes: Bundle) {
    }

    override fun load(url: String) {
        //empty
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        //empty
    }

    override fun reload(url: String) {
        //empty
    }

    override fun onShouldOverrideUrlLoading(url: String) {
        //empty
    }

    override fun networkAvailable(isAvailable: Boolean) {
        //empty
    }

    override fun attachListener(listener: TabClientListener) {
        //empty
    }

    override fun destroy() {
        //empty
    }

    override fun title(): String {
        return title
    }

    override fun url(): String {
        return url
    }

    override fun securityLevelForWebContents() = securityLevelForWebContents

    override fun themeColor(): Int {
        return themeColor
    }

    /**
     * With no view, AlohaTab's webView()?. calls such as onResume, onPause and stopLoading do
     * nothing while frozen.
     */
    override fun webView(): Nothing? {
        return null
    }

    override fun userAgentType(): UserAgentType {
        return userAgentType
    }

    /**
     * Returns the stored Bundle object itself, which AlohaTab.initialize() passes to the new tab's
     * restoreWebState.
     */
    override fun webState(): Bundle {
        return state
    }

    override fun unSubscribe() {
        //empty
    }
}
