package com.caltarex.browser.lite.utils.fs

import android.content.Context
import com.caltarex.common.utils.BaseFsUtils
import java.io.File

/**
 * A file of the app's internal files folder (the one BaseFsUtils.getInternalFilePath names), which
 * is created on demand.
 */
fun Context.internalFilesPath(name: String): File =
    File(File(filesDir, BaseFsUtils.INTERNAL_FILES_FOLDER_NAME).apply { mkdirs() }, name)
