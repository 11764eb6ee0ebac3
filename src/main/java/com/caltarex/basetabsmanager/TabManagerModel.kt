/*
 * Data a tab list needs to draw one tab: its address, title, icon, theme colors, privacy flag and
 * screenshot manager.
 */
package com.caltarex.basetabsmanager

interface TabManagerModel {
    fun url(): String

    fun picassoUrl(): String

    fun title(): String

    fun touchIcon(): String?

    fun themeColor(): Int

    fun themeAssetColor(): Int

    fun themeSecondaryAssetColor(): Int

    fun isPrivate(): Boolean

    val manager: TabsScreenshotManager
}
