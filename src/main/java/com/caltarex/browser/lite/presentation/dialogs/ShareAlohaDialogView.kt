/*
 * Supplies the share dialog's dependencies and share link to AbstractShareAlohaDialogView. Each of
 * the four overridden properties returns a field that Ioc.inject fills in the initializer. The
 * link travels through the arguments bundle: newInstance writes it, and onCreate reads it back
 * into shareLink.
 */
package com.caltarex.browser.lite.presentation.dialogs

import android.os.Bundle
import com.caltarex.common.dialogs.share.AbstractShareAlohaDialogView
import com.caltarex.common.dialogs.share.ShareDestinationsProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.implmentation.ShareAlohaDialogEventLogger
import com.ioc.Ioc
import javax.inject.Inject

class ShareAlohaDialogView : AbstractShareAlohaDialogView() {

    @Inject
    lateinit var preferencesInstance: AlohaBrowserPreferences

    @Inject
    lateinit var shareDestinationsProviderInstance: ShareDestinationsProvider

    @Inject
    lateinit var remoteLoggerInstance: RemoteLogger

    @Inject
    lateinit var shareAlohaDialogEventLoggerInstance: ShareAlohaDialogEventLogger

    override val preferences: AlohaBrowserPreferences
        get() = preferencesInstance

    override val shareDestinationsProvider: ShareDestinationsProvider
        get() = shareDestinationsProviderInstance

    override val remoteLogger: RemoteLogger
        get() = remoteLoggerInstance

    override val shareAlohaDialogEventLogger: ShareAlohaDialogEventLogger
        get() = shareAlohaDialogEventLoggerInstance

    /**
     * Injection runs after the superclass constructor, so reading the overridden properties before
     * this point would hit uninitialized lateinit fields and throw.
     */
    init {
        Ioc.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog created without newInstance has no link argument and fails here instead of
        // sharing nothing.
        val shareLink = arguments?.getString(BUNDLE_KEY_SHARE_LINK)
                ?: throw IllegalArgumentException("Share link is empty")
        this.shareLink = shareLink
    }

    companion object {
        const val BUNDLE_KEY_SHARE_LINK = "share_link"

        /**
         * Use this instead of the constructor, so that the required link is already in the
         * arguments when onCreate runs.
         */
        fun newInstance(shareLink: String): ShareAlohaDialogView {
            return ShareAlohaDialogView().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_KEY_SHARE_LINK, shareLink)
                }
            }
        }
    }

}
