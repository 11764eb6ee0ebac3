/*
 * Loading indicator item whose view type is the PROGRESS ordinal.
 */
package com.caltarex.news.data.model

import com.caltarex.common.SpeedDialModelType
import com.caltarex.rendererrecyclerview.ItemModel

class ProgressModel : ItemModel {

    override val type: Int
        get() = SpeedDialModelType.PROGRESS.ordinal

    /**
     * Only the hash is overridden, so equals stays reference-based and two instances never compare
     * equal.
     */
    override fun hashCode(): Int {
        return type + 400
    }
}
