package com.caltarex.imageviewer

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.caltarex.common.utils.IntentUtils
import java.io.File

/**
 * Offers the link to the apps that take plain text.
 */
fun shareLink(context: Context, url: String) {
    context.startActivity(Intent.createChooser(IntentUtils.sendIntent(url), context.getString(R.string.share)))
}

/**
 * Offers the image file to the apps that take images, through the app's file provider.
 */
fun shareImageFile(context: Context, path: String) {
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
    val sendIntent = Intent(Intent.ACTION_SEND)
        .setType("image/*")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)))
}
