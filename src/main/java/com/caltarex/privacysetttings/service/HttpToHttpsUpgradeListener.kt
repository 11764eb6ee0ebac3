/*
 * Callback fired each time HttpsRouter rewrites an http URL to https.
 */
package com.caltarex.privacysetttings.service

interface HttpToHttpsUpgradeListener {
    fun onHttpToHttpsUpgrade()
}
