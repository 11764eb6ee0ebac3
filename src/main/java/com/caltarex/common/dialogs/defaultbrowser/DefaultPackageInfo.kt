/*
 * Holds the package names resolved for one URL scheme with and without a category, plus an app
 * name set after construction.
 */
package com.caltarex.common.dialogs.defaultbrowser

class DefaultPackageInfo(
        val nameWithoutCategory: String?,
        val nameWithCategory: String?
) {

    var appName: String? = null

    /**
     * Prefers the package resolved without a category; the result is null only when neither was
     * resolved.
     */
    val packageName: String?
        get() = nameWithoutCategory ?: nameWithCategory

    override fun toString(): String {
        return "DefaultPackageInfo(nameWithoutCategory=$nameWithoutCategory, nameWithCategory=$nameWithCategory, appName=$appName)"
    }
}
