/*
 * Shows a promotional screen for a VPN app, locked to portrait while started and set back to
 * unspecified orientation on stop. The fragment listens for clicks on both the VPN button and the
 * toolbar navigation, and its handler opens a fixed store page.
 */
package com.caltarex.browser.lite.presentation.vpn

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.caltarex.browser.lite.R
import com.caltarex.common.utils.IntentUtils

class AlohaVpnCrossPromoFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_aloha_vpn_cross_promo, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The ?. call skips this when no activity is attached.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onStop() {
        super.onStop()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.vpnButton).setOnClickListener(this)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Only the VPN button id has a branch, and any other view id falls through with no action.
        when (v.id) {
            R.id.vpnButton -> {
                // requireContext throws if the fragment is not attached, and the store address is
                // passed as a fixed string.
                IntentUtils.openAppRating(
                    requireContext(),
                    "https://play.google.com/store/apps/details?id=com.caltarex.vpn&referrer=af_tranid%3DAF_TRANSACTION_ID_PLACEHOLDER%26pid%3DCrossPromo%26c%3DVertex")
            }
        }
    }
}
