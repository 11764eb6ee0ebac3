/*
 * Declares the browsing state a folder chooser shares: the current folder and excluded items, both
 * lateinit and so set before use, plus LiveData observers read, with loading and going up left to
 * subclasses.
 */
package com.caltarex.folderpicker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.caltarex.folderpicker.data.CurrentFolderInfo
import com.caltarex.folderpicker.data.FolderModel

abstract class AbstractFolderChooserViewModel<T: FolderModel>: ViewModel() {

    lateinit var currentFolder: T
    lateinit var excludedItems: List<T>
    val currentFolderLiveData = MutableLiveData<CurrentFolderInfo<T>>()

    fun onDestroy() {
        onCleared()
    }

    abstract fun loadFolderContents(folder: T = currentFolder)
    abstract fun navigateUp()
}
