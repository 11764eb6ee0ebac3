/*
 * Chooses how to share an image from its URL or path. Network URLs go to shareLink, and local
 * files outside privateDirectory are shared directly. Files under privateDirectory are copied into
 * tempCacheDirectory on a background coroutine and then shared from that copy on the main thread.
 * arguments must be assigned before startShare receives a local path. onDestroy clears listener so
 * that later dialog callbacks are dropped.
 */
package com.caltarex.imageviewer

import android.content.Context
import android.webkit.URLUtil
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageViewerModel {

  var listener: ImageViewerModelListener? = null
  lateinit var arguments: ImageViewerFragmentArgs

  fun onDestroy() {
    listener = null
  }

  fun startShare(context: Context, url: String) {
    if (URLUtil.isNetworkUrl(url)) {
      shareLink(context, url)
    } else {
      if (!url.startsWith(arguments.privateDirectory)) {
        shareImageFile(context, url)
      } else {
        // Private files are copied to the temp cache before sharing
        GlobalScope.launch {
          try {
            val fileFrom = File(url)
            // The threshold is 5 MiB, or 5242880 bytes, so a 6 MiB file (6291456 bytes) shows the
            // dialog.
            var doShowProgressDialog = fileFrom.length() > 5 * 1024 * 1024

            if (doShowProgressDialog) {
              withContext(Dispatchers.Main) {
                listener?.showProgressDialog()
              }
            }

            val fileName = url.substringAfterLast("/")
            val internalCacheTmpFileFrom = File("${arguments.tempCacheDirectory}/${fileName}")
            // copyTo without overwrite throws if the target exists, so a leftover copy with the
            // same file name is removed first.
            if (internalCacheTmpFileFrom.exists()) {
              internalCacheTmpFileFrom.delete()
            }

            fileFrom.copyTo(internalCacheTmpFileFrom)

            withContext(Dispatchers.Main) {
              // Dismiss is called even when no dialog was shown for a small file.
              listener?.dismissProgressDialog()
              shareImageFile(context, "${arguments.tempCacheDirectory}/${fileName}")
            }
          } catch (error: Throwable) {
            withContext(Dispatchers.Main) {
              listener?.dismissProgressDialog()
              Toast.makeText(context, R.string.error_open_file, Toast.LENGTH_LONG).show()
            }
          }
        }
      }
    }
  }
}
