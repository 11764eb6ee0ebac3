/*
 * A singleton list item for the header row, tagged with the header view type.
 */
package com.caltarex.vpn.settings.requestcountrieslist.data

import com.caltarex.rendererrecyclerview.ItemModel

object VpnCountryRequestHeader : ItemModel {

    override val type: Int
        get() = MODEL_TYPE_HEADER
}
