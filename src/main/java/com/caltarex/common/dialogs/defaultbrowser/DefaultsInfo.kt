package com.caltarex.common.dialogs.defaultbrowser

/**
 * Which packages open http and https pages by default, each resolved with and without the
 * browsable category.
 */
class DefaultsInfo(
        ownPackageName: String,
        val httpPackageInfo: DefaultPackageInfo,
        val httpsPackageInfo: DefaultPackageInfo
) {
    val isDefaultForHttpWithCategory = httpPackageInfo.nameWithCategory == ownPackageName
    val isDefaultForHttpWithoutCategory = httpPackageInfo.nameWithoutCategory == ownPackageName
    val isDefaultForHttpsWithCategory = httpsPackageInfo.nameWithCategory == ownPackageName
    val isDefaultForHttpsWithoutCategory = httpsPackageInfo.nameWithoutCategory == ownPackageName

    val isAllDefaults: Boolean
        get() = isDefaultForHttpWithCategory && isDefaultForHttpWithoutCategory &&
                isDefaultForHttpsWithCategory && isDefaultForHttpsWithoutCategory
}
