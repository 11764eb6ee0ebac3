package com.caltarex.browser.lite.presentation.dialogs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.common.R
import com.caltarex.common.dialogs.share.ShareDestinationView
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareAlohaDialogViewTest {

    @Test
    fun listsInstalledMessengersAndMoreAndSharingStartsTheSendIntent() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val packageManager = shadowOf(activity.packageManager)
        listOf("com.whatsapp", "com.twitter.android").forEach { name ->
            packageManager.installPackage(PackageInfo().apply { packageName = name })
            val launcher = ComponentName(name, "$name.Main")
            packageManager.addActivityIfNotPresent(launcher)
            packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }

        val dialog = ShareAlohaDialogView.newInstance("https://browser.example/get")
        dialog.show(activity.supportFragmentManager, "share")
        shadowOf(Looper.getMainLooper()).idle()

        val destinations = dialog.requireView().findViewById<LinearLayout>(R.id.share_layout)
        assertEquals(3, destinations.childCount)
        (destinations.getChildAt(0) as ShareDestinationView).performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.twitter.android", sent.`package`)
        assertEquals("Try this browser: https://browser.example/get", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(AlohaBrowserPreferencesSingleton.get().isShareAlohaWithFriendsComplete)
    }
}
