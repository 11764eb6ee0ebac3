/*
 * Carries what a hit test on a page element found: link, image and video sources, title, and
 * news-link details. It is Serializable so it can be passed between components as one value.
 */
package com.caltarex.browser.lite.data

import androidx.annotation.StringRes
import com.caltarex.browser.lite.R
import com.caltarex.common.extensions.isValidString
import java.io.Serializable

data class HitTestData(
    var href: String?,
    val imgSrc: String?,
    val videoSrc: String?,
    val title: String?,
    val isNewsLink: Boolean = false,
    val dataType: HitTestDataType = HitTestDataType.UNKNOWN_TYPE,
    val newsCategoryId: String? = null,
    val newsBlockType: String? = null,
) : Serializable {

    fun isImage(): Boolean {
        // Only image types count here; a plain SRC_LINK_TYPE link carries no image source.
        return when (dataType) {
            HitTestDataType.IMAGE_TYPE -> true
            HitTestDataType.SRC_IMAGE_LINK_TYPE -> true
            HitTestDataType.SRC_LINK_TYPE -> false
            else -> false
        }
    }

    fun isValidData() : Boolean {
        // when(true) takes the first branch whose check is true, so one valid source among href,
        // imgSrc and videoSrc makes the data valid.
        return when (true) {
            href.isValidString() -> true
            imgSrc.isValidString() -> true
            videoSrc.isValidString() -> true
            else -> false
        }
    }

    @StringRes
    fun getTitleStringRes(): Int {
        // Returns the same dialog title whatever dataType is.
        return R.string.dialog_link
    }
}
