/*
 * Declares one callback that opens the buy-subscription screen, given the name of the trigger.
 */
package com.caltarex.vpn.settings

interface BuySubscriptionScreenStarter {
    fun showBuySubscriptionScreen(triggerName: String)
}
