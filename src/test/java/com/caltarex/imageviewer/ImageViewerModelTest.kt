package com.caltarex.imageviewer

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageViewerModelTest {

    @Test
    fun aSavedImageIsOfferedToImageAppsThroughTheFileProvider() {
        // setup() takes the activity through create, start and resume, so it can start activities.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val image = File(activity.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val model = ImageViewerModel().apply {
            arguments = ImageViewerFragmentArgs(SourceType.WEB, 0, arrayOf(image.path), activity.cacheDir.path + "/tmp", activity.filesDir.path)
        }

        model.startShare(activity, image.path)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", sent.type)
        // The file sits directly in cacheDir, so the provider URI maps it to /cache/photo.png
        // instead of the file system path.
        assertEquals("content://com.caltarex.browser.lite.fileprovider/cache/photo.png", sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
