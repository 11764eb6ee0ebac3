package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.settings.ImagePicker
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.PICK_IMAGE_REQUEST_CODE
import com.caltarex.common.utils.BaseFsUtilsSingleton
import com.caltarex.speeddial.theme.SpeedDialTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedDialThemesViewTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    @Test
    fun aCustomImageBecomesTheChosenThemeAndABuiltInOneCanBeChosenAgain() {
        val host = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "settings").commitNow() }
        val picker = ImagePicker(host)
        val themes = SpeedDialThemesView(activity, Robolectric.buildAttributeSet().build()).apply { imagePicker = picker }
        activity.setContentView(themes)
        idleUntil { themes.childCount == 2 }

        themes.getChildAt(1).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)
        val image = Uri.parse("content://media/picked.png")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity.contentResolver).registerInputStream(image, png.toByteArray().inputStream())
        picker.onActivityResult(PICK_IMAGE_REQUEST_CODE, Activity.RESULT_OK, Intent().setData(image))
        idleUntil { themes.childCount == 3 }

        assertEquals(0, SettingsSingleton.get().speedDialTheme.id)
        assertNotNull(SpeedDialTheme.getUserImageBitmap(BaseFsUtilsSingleton.get()))
        assertEquals(View.VISIBLE, themes.getChildAt(1).findViewById<View>(R.id.theme_selected).visibility)

        themes.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, SettingsSingleton.get().speedDialTheme.id)
        assertEquals(View.VISIBLE, themes.getChildAt(0).findViewById<View>(R.id.theme_selected).visibility)
    }
}
