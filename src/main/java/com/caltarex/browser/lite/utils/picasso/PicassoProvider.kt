/*
 * Builds a Picasso instance that downloads through OkHttp3Downloader, using the screenshot
 * manager's context.
 */
package com.caltarex.browser.lite.utils.picasso

import com.caltarex.browser.lite.utils.picasso.TabsScreenshotManagerImplementation.contextProvider
import com.squareup.picasso.Picasso

internal object PicassoProvider : () -> Picasso {

    /**
     * Each call builds a new instance, so the manager keeps the result in a lazy property.
     */
    override fun invoke(): Picasso {
        val builder = Picasso.Builder(contextProvider.context())
        builder.downloader(OkHttp3Downloader(contextProvider.context()))
        return builder.build()
    }
}
