package com.caltarex.common.utils.permissions

import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RationaleCameraDialogTest {

    @Test
    fun aRefusedCameraOffersTheAppSettings() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        RationaleCameraDialog.onNegative(activity)

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Camera access", dialog.titleView.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()

        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)
    }
}
