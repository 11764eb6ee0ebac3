package com.caltarex.browser.lite.presentation.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.Fragment
import com.caltarex.common.PICK_IMAGE_REQUEST_CODE

/**
 * Lets the user pick an image from the device; the fragment that starts the chooser hands its
 * onActivityResult here.
 */
class ImagePicker(private val fragment: Fragment) {

    private var onPicked: ((Bitmap) -> Unit)? = null

    fun pickImage(onPicked: (Bitmap) -> Unit) {
        this.onPicked = onPicked
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        fragment.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_REQUEST_CODE)
    }

    /**
     * Returns true when the result was the picked image's (decoded and handed on, if readable).
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return false
        val callback = onPicked
        onPicked = null
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null || callback == null) return true
        val bitmap = try {
            fragment.requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        bitmap?.let(callback)
        return true
    }
}
