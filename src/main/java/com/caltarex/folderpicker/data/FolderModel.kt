/*
 * Base type for each listed folder: a display title and subfolders flag.
 */
package com.caltarex.folderpicker.data

abstract class FolderModel(
    val title: String,
    val hasSubfolders: Boolean
)
