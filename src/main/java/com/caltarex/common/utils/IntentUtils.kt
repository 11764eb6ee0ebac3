/*
 * Builds and launches Android intents for sharing text, sending email, dialing, opening this app's
 * settings page and rating the app in the Play Store, and also offers a guarded string-extra read
 * and an installed-app check. The send and email helpers only build an intent and return it for
 * the caller to start. openAppRating first tries the Play Store activity that resolves the link
 * and falls back to openInPlayStore, which reads its referrer through safeGetStringExtra.
 */
package com.caltarex.common.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

object IntentUtils {
    private const val TAG = "IntentUtils"


    /**
     * Reading extras can throw when the intent's bundle cannot be unparcelled, so any Throwable is
     * logged and becomes null.
     */
    fun safeGetStringExtra(intent: Intent, name: String): String? {
        return try {
            intent.getStringExtra(name)
        } catch (t: Throwable) {
            Log.e(TAG, "getStringExtra failed on intent $intent")
            null
        }
    }

    fun startInstalledAppDetailsActivity(context: Context) {
        val i = Intent()
        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        i.addCategory(Intent.CATEGORY_DEFAULT)
        // The package: URI selects this app's own details screen.
        i.data = Uri.parse("package:" + context.packageName)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(i)
    }

    fun isAppInstalled(applicationPackageName: String, context: Context): Boolean {

        return try {
            val packageInfo = context.packageManager.getPackageInfo(applicationPackageName, 0)
            val intent = context.packageManager.getLaunchIntentForPackage(applicationPackageName)
            // Both package info and a launch intent are required, so an installed package with no
            // launcher activity counts as not installed; a missing package makes getPackageInfo
            // throw, which the catch turns into false.
            if (packageInfo == null || intent == null) {
                false
            } else {
                true
            }

        } catch (ignored: Exception) {
            false
        }
    }

    fun sendIntentToApp(packageId: String, content: String): Intent {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, content)
        sendIntent.type = "text/plain"
        sendIntent.setPackage(packageId)
        return sendIntent
    }

    fun sendIntent(title: String, url: String): Intent {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The title and url are joined by a space, a newline and another space; for example "T"
        // and "U" give "T \n U".
        val content = String.format("%s \n %s", title, url)
        sendIntent.putExtra(Intent.EXTRA_TEXT, content)
        sendIntent.type = "text/plain"
        return sendIntent
    }

    fun sendIntent(content: String): Intent {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, content)
        sendIntent.type = "text/plain"
        return sendIntent
    }

    fun newEmailIntent(address: String, subject: String, body: String, cc: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // CC is added only when given; the message/rfc822 type makes the chooser offer email apps.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
        }
        intent.type = "message/rfc822"
        return intent
    }

    fun openAppRating(context: Context, rateAppLink: String) {
        var started = false

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(rateAppLink))
        val infos = context.packageManager.queryIntentActivities(intent, 0)
        // Only the first Play Store match is tried; if starting it throws, started stays false and
        // the fallback below runs.
        for (info in infos) {
            if ("com.android.vending" == info.activityInfo.packageName) {
                try {
                    val activity = info.activityInfo
                    val name = ComponentName(activity.applicationInfo.packageName, activity.name)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.component = name
                    context.startActivity(intent)
                    started = true
                } catch (ignored: Exception) {
                }

                break
            }
        }
        if (!started) {
            try {
                // The link is parsed as an intent: URI, so this fallback opens the store only when
                // that URI names a package.
                openInPlayStore(context, Intent.parseUri(rateAppLink, Intent.URI_INTENT_SCHEME))
            } catch (ignored: Exception) {
            }

        }
    }

    private fun openInPlayStore(context: Context, intent: Intent) {
        if (intent.`package` == null) {
            return
        }
        // Without a referrer extra the app's own package name is sent; a referrer that is present
        // is URL-decoded and then encoded again as a query parameter.
        var referrer = safeGetStringExtra(intent, "referrer")
        if (referrer == null || referrer.isEmpty()) {
            referrer = context.packageName
        }
        val builder = Uri.Builder()
                .scheme("market")
                .authority("details")
                .appendQueryParameter("id", intent.`package`)
                .appendQueryParameter("referrer", Uri.decode(referrer))

        val storeIntent = Intent(Intent.ACTION_VIEW, builder.build())
        storeIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        storeIntent.`package` = "com.android.vending"
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(storeIntent)
    }

    fun startPhoneActivity(context: Context, phone: String) {
        try {
            val i = Intent(Intent.ACTION_DIAL)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The phone string becomes the whole data URI exactly as given, with no scheme added
            // here, and any failure to start is ignored.
            i.data = Uri.parse(phone)
            context.startActivity(i)
        } catch (ignored: Throwable) {
        }

    }
}
