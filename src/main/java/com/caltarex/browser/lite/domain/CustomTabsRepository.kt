/*
 * Saves and restores a tab in two parts. save writes the row first, then the Bundle flattened by a
 * Parcel into a file named by the tab id. restoreTabs reads the rows in placementIndex order and
 * attaches each tab's Bundle. The Bundle is null when its file is missing or cannot be read.
 * delete removes the row, the state file and an image_<id>.jpg file in the cache directory.
 */
package com.caltarex.browser.lite.domain

import android.os.Bundle
import android.os.Parcel
import com.caltarex.browser.lite.data.tabs.TabEntity
import com.caltarex.di.ApplicationContextProvider
import java.io.File

/**
 * Tabs kept across starts: the rows of the tabs table, and each tab's WebView state Bundle in a
 * file of its own (tabs_state/<id>), since the table does not hold it.
 */
class CustomTabsRepository(
    private val tabsRepository: TabsRepository,
    private val contextProvider: ApplicationContextProvider
) {

    /**
     * Worked out again on each access; the directory itself is created only by save.
     */
    private val stateDir: File
        get() = File(contextProvider.context().filesDir, "tabs_state")

    fun save(entity: TabEntity, bundle: Bundle) {
        tabsRepository.insert(entity)
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(bundle)
            stateDir.mkdirs()
            // Overwrites any earlier file for the same id, just as the row insert replaces an
            // earlier row.
            File(stateDir, entity.id.toString()).writeBytes(parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    fun delete(id: Int) {
        tabsRepository.delete(id.toLong())
        File(stateDir, id.toString()).delete()
        try {
            File(File(contextProvider.context().cacheDir, "tabs_cache"), "image_$id.jpg").delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * onEach sets webViewState on each entity in place and returns the same list.
     */
    fun restoreTabs(): List<TabEntity> = tabsRepository.getAll().onEach {
        it.webViewState = readState(it.id)
    }

    private fun readState(id: Long): Bundle? {
        val file = File(stateDir, id.toString())
        if (!file.exists()) return null
        val bytes = file.readBytes()
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the read position at the end of the data, so it must be moved back
            // to 0 before readBundle.
            parcel.setDataPosition(0)
            parcel.readBundle(javaClass.classLoader)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            parcel.recycle()
        }
    }
}
