package com.caltarex.common.managers

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.widget.Toast
import com.caltarex.common.GET_FILE_FOR_UPLOAD_REQUEST_CODE
import com.caltarex.common.R
import com.caltarex.common.browser.presentation.BrowserActivity
import com.caltarex.common.utils.UriToFileConverter
import com.caltarex.common.utils.permissions.RationaleStorageDialog
import com.caltarex.di.StringProvider
import com.caltarex.loggers.RemoteLogger
import com.thanosfisherman.mayi.MayI
import java.io.File
import javax.inject.Inject

class FileChooserManager @Inject constructor(
    val activity: BrowserActivity,
    private val uriToFileConverter: UriToFileConverter,
    private val stringProvider: StringProvider,
    private val remoteLogger: RemoteLogger
) {
    private var mimeType: String? = null
    /**
     * Pending page callback, set by open and null once answered.
     */
    private var filePathCallback: ValueCallback<Array<String>>? = null

    fun cancelFileChooser() {
        // An empty array tells the page that no file was chosen.
        filePathCallback?.onReceiveValue(emptyArray())
        filePathCallback = null
    }

    fun launchFileChooser() {
        // While the activity is finishing, no picker starts and the callback stays pending.
        if (activity.isFinishing) {
            return
        }
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.type = mimeType ?: "*/*"
        // The result arrives in the activity under GET_FILE_FOR_UPLOAD_REQUEST_CODE, which must
        // route it back to onFileSelected.
        activity.startActivityForResult(i, GET_FILE_FOR_UPLOAD_REQUEST_CODE)
    }


    private fun requestStoragePermission() {
        MayI.withActivity(activity)
            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            .onResult { permissionBean ->
                if (permissionBean.isPermanentlyDenied) {
                    // For a permanent denial, the explanatory dialog is shown and the page is
                    // answered with nothing.
                    RationaleStorageDialog.onNegative(
                        activity,
                        null,
                        R.string.upload_files_permission_description
                    )
                    cancelFileChooser()
                } else if (permissionBean.isGranted) {
                    launchFileChooser()
                } else {
                    cancelFileChooser()
                }
            }
            .onRationale { _, request ->
                if (!activity.isFinishing) {
                    // The rationale dialog is skipped once the activity is finishing.
                    RationaleStorageDialog.show(activity, request)
                }
            }
            .onErrorListener {
                // On a permission error the dialog is shown and the page is answered with nothing.
                RationaleStorageDialog.onNegative(
                    activity,
                    null,
                    R.string.upload_files_permission_description
                )
                cancelFileChooser()
            }.check()
    }

    fun onFileSelected(fileUri: Uri?) {
        if (fileUri == null) {
            cancelFileChooser()
            return
        }

        // A null path means the Uri could not be mapped to a file; the failure is shown, logged
        // and answered empty.
        val filePath = uriToFileConverter.getFilePath(activity, fileUri)
        if (filePath == null) {
            Toast.makeText(activity, stringProvider.getString(R.string.error_open_file), Toast.LENGTH_LONG).show()
            remoteLogger.nonFatalCrash("Cannot upload file, uri=$fileUri, authority = ${fileUri.authority}")
            cancelFileChooser()
            return
        }

        filePathCallback?.onReceiveValue(arrayOf(
            Uri.fromFile(File(filePath)).toString()
        ))
        filePathCallback = null
    }


    fun open(filePathCallback: ValueCallback<Array<String>>, acceptTypes: String) {
        this.filePathCallback = filePathCallback
        mimeType = null
        try {
            if (acceptTypes.contains(",")) {
                val types = acceptTypes.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (types.isNotEmpty()) {
                    mimeType = types[0].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        .get(0) + "/*"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The permission check always follows, so open never launches the picker directly.
        requestStoragePermission()
    }

}
