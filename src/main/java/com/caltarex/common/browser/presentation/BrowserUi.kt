/*
 * Abstract view layer that the activity queries for the VPN icon, its click state and navigation.
 */
package com.caltarex.common.browser.presentation

import android.view.View
import androidx.navigation.NavController

abstract class BrowserUi {

    abstract fun vpnIcon(): View
    abstract fun getNavController(): NavController
    abstract val isVpnIconClicked: Boolean

}
