/*
 * Renders MoPub static native ads by creating the ad view through MoPubNativeAdView and binding
 * each ad into it with the incognito flag from IncognitoSettings. A view holder is cached per
 * rendered view in a weak map, so view lookups run once per view. createAdView must run before
 * renderAdView, because the lateinit view is only set there. Each new createAdView replaces it, so
 * binding always goes through the most recently created MoPubNativeAdView.
 */
package com.mopub.nativeads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.caltarex.ads.R
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.mopub.common.VisibleForTesting
import java.util.WeakHashMap

class AlohaMoPubStaticNativeAdRenderer(
    private val incognitoSettings: IncognitoSettings
) : MoPubAdRenderer<StaticNativeAd> {
    /**
     * Reading this before createAdView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mopubNativeAdView: MoPubNativeAdView
    /**
     * The holder is built from these ids, so each of them must exist in the mopub_native_ad
     * layout.
     */
    private val viewBinder = ViewBinder.Builder(R.layout.mopub_native_ad)
        .callToActionId(R.id.native_ad_call_to_action)
        .titleId(R.id.native_ad_title)
        .textId(R.id.native_ad_description)
        .mainImageId(R.id.native_ad_image)
        .build()

    /**
     * Weak keys let an entry disappear once its view is garbage collected, so recycled views do
     * not keep holders alive.
     */
    @VisibleForTesting
    internal var viewHolderMap = WeakHashMap<View, StaticNativeViewHolder>()

    private fun setHolderVisibility(holder: StaticNativeViewHolder, visibility: Int) {
        holder.mainView?.visibility = visibility
    }

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        mopubNativeAdView = MoPubNativeAdView(context, parent)
        return mopubNativeAdView.getView()
    }

    override fun supports(nativeAd: BaseNativeAd): Boolean {
        return nativeAd is StaticNativeAd
    }

    override fun renderAdView(view: View, staticNativeAd: StaticNativeAd) {
        // On a cache miss the holder is built from the binder ids and stored, so later renders of
        // the same view skip the lookups.
        var holder = viewHolderMap[view]
        if (holder == null) {
            holder = StaticNativeViewHolder.fromViewBinder(view, viewBinder)
            viewHolderMap[view] = holder
        }
        mopubNativeAdView.bindAd(holder, staticNativeAd, incognitoSettings.isIncognito)
        NativeRendererHelper.updateExtras(holder.mainView, viewBinder.extras, staticNativeAd.extras)
        // If the holder found no main view, the safe call makes this do nothing.
        setHolderVisibility(holder, View.VISIBLE)
    }
}
