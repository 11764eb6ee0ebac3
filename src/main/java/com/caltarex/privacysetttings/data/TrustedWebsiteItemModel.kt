/*
 * Wraps a trusted website entity as a list item whose view type is always 0.
 */
package com.caltarex.privacysetttings.data

import com.caltarex.rendererrecyclerview.ItemModel

class TrustedWebsiteItemModel(val trustedWebsiteEntity: TrustedWebsiteEntity) : ItemModel {
    override val type: Int get() {
        return VIEW_TYPE
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
