/*
 * Resolves a document, content or file Uri to a filesystem path string. getFilePath first rewrites
 * document Uris from the external storage, downloads and media providers into either a direct path
 * or a content Uri plus selection. It then copies Google Docs content into the cache directory and
 * returns the copy's path, reads the data column of a content Uri, or returns the path of a file
 * Uri. Other schemes yield null.
 */
package com.caltarex.common.utils

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlin.io.use

class UriToFileConverter {

    /**
     * Returns the path of a cache copy named after the display name, or null when there is no
     * cursor or row, the name leaves the cache directory, or copying throws.
     */
    @SuppressLint("Recycle")
    private fun copyContentToCache(selectedFileUri: Uri, context: Context): String? {
        val cursor = context.contentResolver.query(selectedFileUri, null, null, null, null)
        return cursor?.use {
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (!cursor.moveToFirst()) return@use null
            val name = cursor.getString(nameIndex)
            // Keeps only the last name component, so "../x.pdf" becomes "x.pdf".
            val tempFile = File(context.cacheDir, File(name).name)
            // Rejects names such as ".." whose canonical file is not directly inside the cache
            // directory.
            if (tempFile.canonicalFile.parentFile != context.cacheDir.canonicalFile) return@use null
            // Opened before the try, so an existing file of that name is truncated and an open
            // failure reaches the caller.
            val os = FileOutputStream(tempFile)

            return@use try {
                val inputStream = context.contentResolver.openInputStream(selectedFileUri)
                // With a null input stream nothing is copied, yet the empty file's path is still
                // returned.
                inputStream?.use {
                    inputStream.copyTo(os)
                }
                // The output stream is closed on success; on an exception it is closed and the
                // partial file removed.
                os.close()
                tempFile.path
            } catch (e: Exception) {
                e.printStackTrace()
                os.close()
                tempFile.delete()
                null
            }

        }
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Docs.
     */
    private fun isGoogleDocsDocument(uri: Uri): Boolean {
        return "com.google.android.apps.docs.storage" == uri.authority
                || "com.google.android.apps.docs.storage.legacy" == uri.authority
    }

    fun getFilePath(context: Context, fileUri: Uri): String? {
        // Reassigned by the downloads and media branches before the Google Docs and scheme checks
        // below.
        @Suppress("NAME_SHADOWING") var fileUri = fileUri
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        when {
            // Other Uris, including non-primary external volumes, reach the later checks
            // unchanged.
            DocumentsContract.isDocumentUri(context, fileUri) -> when {
                isExternalStorageDocument(fileUri) -> { // ExternalStorageProvider
                    val docId = DocumentsContract.getDocumentId(fileUri)
                    // A document id such as "primary:Download/a.pdf" splits into volume and
                    // relative path; only ids on the primary volume are resolved under the
                    // primary external storage, the volume root when no path follows.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    if ("primary".equals(split[0], true)) {
                        return Environment.getExternalStorageDirectory().absolutePath +
                                (if (split.size > 1) "/" + split[1] else "")
                    }
                }
                isDownloadsDocument(fileUri) -> { // DownloadsProvider
                    val docId = DocumentsContract.getDocumentId(fileUri)
                    // For example, "raw:/storage/emulated/0/Download/a.pdf" returns
                    // "/storage/emulated/0/Download/a.pdf".
                    if (docId.startsWith("raw:")) {
                        return docId.replaceFirst("raw:", "")
                    }
                    // Otherwise the id must be numeric; a non-numeric id yields null.
                    val id = docId.toLongOrNull() ?: return null
                    fileUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id
                    )
                }
                isMediaDocument(fileUri) -> { // MediaProvider
                    val docId = DocumentsContract.getDocumentId(fileUri)
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // For example, "image:37" queries the external images table with _id = 37; an
                    // unknown type keeps the document Uri but still applies the selection.
                    when (split[0]) {
                        "image" -> fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> fileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> fileUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    selection = "_id=?"
                    selectionArgs = arrayOf(split[1])
                }
            }
        }

        if (isGoogleDocsDocument(fileUri)) {
            return copyContentToCache(fileUri, context)
        }

        when {
            "content".equals(fileUri.scheme!!, true) -> {
                // When the data column is missing, getColumnIndexOrThrow throws and the catch
                // returns null.
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                return try {
                    val cursor = context.contentResolver.query(fileUri, projection, selection, selectionArgs, null)

                    cursor?.use {
                        val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        // Only the first row is read; an empty result gives null.
                        return@use if (cursor.moveToFirst()) cursor.getString(columnIndex) else null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            "file".equals(fileUri.scheme!!, true) -> return fileUri.path
            else -> return null
        }
    }
}
