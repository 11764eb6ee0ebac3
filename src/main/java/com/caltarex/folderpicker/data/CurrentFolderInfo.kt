/*
 * Holds a folder, its listed contents and flags for navigating up or choosing it.
 */
package com.caltarex.folderpicker.data

class CurrentFolderInfo<T : FolderModel>(
    val folder: T,
    _folderContents: List<T>,
    val canNavigateUp: Boolean,
    val canChooseCurrentDestination: Boolean
) {
    val folderContents: List<T> = _folderContents
}
