/*
 * Classifies a renderer item as an ad by matching its integer type against the ordinals of three
 * native-ad enum constants.
 */
package com.caltarex.news.utils

import com.caltarex.common.SpeedDialModelType
import com.caltarex.rendererrecyclerview.ItemModel

fun ItemModel.isAd(): Boolean {
    return type == SpeedDialModelType.TABOOLA_NATIVE_AD.ordinal
            || type == SpeedDialModelType.MO_PUB_NATIVE_AD.ordinal
            || type == SpeedDialModelType.DOUBLE_TABOOLA_NATIVE_AD.ordinal
}
