package com.caltarex.imageviewer

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Offers the link to the apps that take plain text. */
fun shareLink(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, url)
    context.startActivity(Intent.createChooser(intent, null))
}

/**
 * Offers the image file to the apps that take images, through the app's FileProvider (declared in
 * the manifest, paths in xml/file_provider_paths).
 */
fun shareImageFile(context: Context, path: String) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(path))
    val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, null))
}
