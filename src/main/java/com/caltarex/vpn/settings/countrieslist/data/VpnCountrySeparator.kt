/*
 * Stateless divider row model; as an object, one instance is reused wherever a separator appears.
 */
package com.caltarex.vpn.settings.countrieslist.data

import com.caltarex.rendererrecyclerview.ItemModel

object VpnCountrySeparator : ItemModel {
    override val type: Int = MODEL_TYPE_SEPARATOR
}
