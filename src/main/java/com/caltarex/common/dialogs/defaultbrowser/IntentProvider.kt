package com.caltarex.common.dialogs.defaultbrowser

import android.content.Intent
import android.net.Uri
import com.caltarex.common.utils.getDefaultBrowserIntentUrl
import com.caltarex.di.BuildConfigInfoProvider

class IntentProvider {

    /**
     * A web page view for the build's home page under http or https; the system answers it with
     * its "open with / always" chooser unless one browser is already the default.
     */
    fun generateIntent(
            isSecureScheme: Boolean,
            withBrowsableCategory: Boolean,
            buildConfigInfoProvider: BuildConfigInfoProvider
    ): Intent {
        val url = buildConfigInfoProvider.getVersionType()
                .getDefaultBrowserIntentUrl(if (isSecureScheme) "https://" else "http://")
        return Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            if (withBrowsableCategory) {
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
        }
    }
}
