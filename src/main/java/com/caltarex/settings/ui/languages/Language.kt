/*
 * Plain holder for one list row's names, code and selection state.
 */
package com.caltarex.settings.ui.languages

class Language(
    val translatedName: String,
    val englishName: String,
    val shortName: String,
    val translatedNameIndex: Int,
    var isSelected: Boolean = false
)
