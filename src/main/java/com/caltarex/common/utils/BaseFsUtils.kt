/*
 * Resolves folders under the app's internal files and cache directories, builds paths and names
 * from them, and moves, copies, reads and writes files. A move first tries a rename when
 * isSamePartition sees a shared root. If that does not apply or the rename fails, it copies with
 * copyFile and then deletes the source; either way the result goes to the media scanner. The
 * private-file helpers run on the IO dispatcher and log errors instead of throwing.
 */
package com.caltarex.common.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.text.TextUtils
import com.caltarex.di.ApplicationContextProvider
import com.ioc.Dependency
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Dependency
@Singleton
class BaseFsUtils(private val contextProvider: ApplicationContextProvider) {
    fun getInternalFilesFolder(): File {
        val dir = File(contextProvider.context().filesDir, INTERNAL_FILES_FOLDER_NAME)
        // Created on first use, so getInternalFilePath callers can write into it directly.
        if (!dir.exists()) dir.mkdirs()

        return dir
    }

    fun exists(filePath: String?): Boolean {
        if (filePath == null || TextUtils.isEmpty(filePath)) {
            return false
        }

        // A missing file reports length 0, so the length test also rejects nonexistent paths, and
        // empty files count as absent.
        return File(filePath).let { f -> f.length() > 0 && f.exists() }
    }

    fun getInternalFilePath(fileName: String): String =
            String.format("%s/%s", getInternalFilesFolder().toString(), fileName)

    fun concatWithExtension(fileName: String, extension: String): String {
        // ("a", "png") gives "a.png", while ("a", "") gives "a".
        return if (TextUtils.isEmpty(extension)) fileName else String.format("%s.%s", fileName, extension)
    }

    fun getCacheSubfolder(name: String): File {
        val cacheSubfolder = File(contextProvider.context().cacheDir, name)

        // These folders live inside cacheDir, so clearCacheFolder removes them and the next call
        // recreates them through mkdirs.
        if (!cacheSubfolder.isDirectory) {
            cacheSubfolder.mkdirs()
        }

        return cacheSubfolder
    }

    fun clearCacheFolder() {
        contextProvider.context().cacheDir?.deleteRecursively()
    }

    fun getCachedFilePath(fileName: String): String {
        val aloha = getCacheSubfolder("aloha")

        if (!aloha.exists()) aloha.mkdirs()

        return String.format("%s/%s", aloha.toString(), fileName)
    }

    fun getFileNameWithoutExtension(fileName: String): String {
        if (TextUtils.isEmpty(getExtension(fileName))) {
            return fileName
        }

        // Only the last dot and what follows are stripped, so "photo.tar.gz" becomes "photo.tar".
        // Names like "README" or "file." have an empty extension and come back unchanged.
        return fileName.replaceFirst(Regex("[.][^.]+$"), "")
    }

    fun getExtension(fileName: String): String {
        return fileName.substringAfterLast('.', "")
    }

    // Compares the first four path segments of both paths
    fun isSamePartition(sourcePath: String?, destinationPath: String): Boolean {
        // A null source counts as the same partition, which sends moveFileToDirectory into its
        // rename branch.
        if (sourcePath == null) {
            return true
        }
        val sourceDirs = sourcePath.split("/")
        val destinationDirs = destinationPath.split("/")
        // Absolute paths split with a leading empty segment: "/storage/emulated/0/DCIM/a.jpg"
        // gives ["", "storage", "emulated", "0", ...]. So indexes 0..3 compare the three top
        // folders, and paths with three or fewer segments are never treated as shared.
        if (sourceDirs.size <= 3 || destinationDirs.size <= 3) {
            return false
        }
        for (pathLevel in 0..3) {
            if (sourceDirs[pathLevel] != destinationDirs[pathLevel]) {
                return false
            }
        }
        return true
    }

    fun moveFileToDirectory(filePath: String?, folderPath: String): String? {
        if (isSamePartition(filePath, folderPath)) {
            val file = File(filePath)
            val folder = File(folderPath)
            val newFile = File(folder, file.name).also {
                // An existing file of the same name makes the move return null before anything is
                // touched.
                if (it.exists()) return null
            }
            // If renameTo fails, control falls through to the copy-and-delete path below.
            if (file.renameTo(newFile)) {
                scanFilesWithContentResolver(setOf(newFile.absolutePath))
                return newFile.absolutePath
            }
        }

        val file = File(filePath)
        val folder = File(folderPath)
        // Only this path creates the target folder. If the folder is missing, the rename above
        // fails and the move ends up here.
        folder.mkdirs()
        val newFile = File(folder, file.name).also {
            if (it.exists()) return null
        }


        try {
            copyFile(file, newFile)
            scanFilesWithContentResolver(setOf(newFile.absolutePath))
            // The source is deleted only after copyFile completes; an exception skips the delete
            // and the method returns null.
            file.delete()

            return newFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun scanFilesWithContentResolver(filesToScan: Set<String>) {
        try {
            val context = contextProvider.context()
            MediaScannerConnection.scanFile(context, filesToScan.toTypedArray(), null, null)
        } catch (e: Exception) {
            e.logException()
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun copyFile(src: File, dst: File) {
        FileInputStream(src).use { inChannel ->
            FileOutputStream(dst).use { outChannel ->
                val buffer = ByteArray(1024)
                var read = inChannel.read(buffer)
                // read returns -1 at end of stream, and use closes both streams even if a write
                // throws.
                while (read > 0) {
                    outChannel.write(buffer, 0, read)
                    read = inChannel.read(buffer)
                }
            }
        }
    }

    suspend fun writeStringToPrivateFile(fileName: String, str: String) = withContext(Dispatchers.IO) {
        try {
            val fullPath = File(contextProvider.context().filesDir.absolutePath, fileName)
            fullPath.createNewFile()
            // MODE_PRIVATE truncates any existing content, so afterward the file holds only str.
            val stream = contextProvider.context().openFileOutput(fileName, Context.MODE_PRIVATE)
            stream.use {
                it.write(str.toByteArray())
            }
        } catch (e: Exception) {
            e.logException()
            e.printStackTrace()
        }
    }

    suspend fun readStringFromPrivateFile(fileName: String): String? = withContext(Dispatchers.IO) {
        try {
            val file = File(contextProvider.context().filesDir.absolutePath, fileName)
            // The result is null for a missing file, an empty one (available() of 0) or any read
            // error; otherwise it is the whole content decoded as UTF-8.
            if (!file.exists()) return@withContext null

            val inputStream = contextProvider.context().openFileInput(fileName)

            inputStream.use { fis ->
                if (fis.available() <= 0) return@withContext null

                BufferedReader(InputStreamReader(fis, Charsets.UTF_8)).use { reader ->
                    return@withContext reader.readText()
                }
            }
        } catch (e: Exception) {
            e.logException()
            e.printStackTrace()
        }
        null
    }

    companion object {
        const val INTERNAL_FILES_FOLDER_NAME = "internal_files"
    }
}
