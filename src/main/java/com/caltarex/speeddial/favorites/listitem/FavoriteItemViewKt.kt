/*
 * Chooses an icon address for a favorite and hands it to Picasso with a stable cache key, the
 * rounded-corner transform and a 50dp resize. An iconUrl with imagePrefix wins; otherwise
 * remoteIconUrl is used, and otherwise iconUrl. Any chosen value without the prefix is wrapped in
 * the remote-image scheme.
 */
package com.caltarex.speeddial.favorites.listitem

import android.content.Context
import com.caltarex.common.extensions.createStableKey
import com.caltarex.extensions.density
import com.caltarex.speeddial.utils.RoundedCornersTransformation
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

const val favoriteItemView = "FavoriteItemView"

internal fun loadFavoriteIcon(context: Context, iconUrl: String?, remoteIconUrl: String?, target: Target, iconTransform: RoundedCornersTransformation) {
    val imagePrefix = "alohaImage"

    with(iconUrl) {
        // For example, iconUrl "x" and remoteIconUrl "y" pick "y", which the next step turns into
        // "alohaRemoteImage:y".
        var urlToLoad = when {
            this?.startsWith(imagePrefix) == true -> {
                this
            }
            remoteIconUrl != null -> remoteIconUrl
            else -> this
        }

        if (urlToLoad != null && !urlToLoad.startsWith(imagePrefix)) {
            urlToLoad = "alohaRemoteImage:$urlToLoad"
        }

        if (urlToLoad != null) {
            // A bundled name that has no drawable falls back to the raw remoteIconUrl, without the
            // remote-image scheme.
            if (urlToLoad.startsWith("alohaImage://")) {
                val resName = urlToLoad.replace("alohaImage://", "")
                val resources = context.resources
                val imageResId = resources.getIdentifier(resName, "drawable", context.packageName)
                // Bundled drawable not found: fall back to the remote icon
                if (imageResId == 0) {
                    urlToLoad = remoteIconUrl
                }
            }

            // The stable key lets the same icon share cache entries, and the 50dp resize matches
            // the square that FavoriteItemView draws.
            Picasso.with(context)
                .load(urlToLoad)
                .stableKey(urlToLoad?.createStableKey())
                .transform(iconTransform)
                .resize(context.density(50), context.density(50))
                .into(target)
        }
    }
}
