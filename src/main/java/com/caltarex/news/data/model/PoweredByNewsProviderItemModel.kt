/*
 * Feed item holding a provider attribution string, with the POWERED_BY_NEWS_PROVIDER ordinal as
 * its view type.
 */
package com.caltarex.news.data.model

import com.caltarex.common.SpeedDialModelType

class PoweredByNewsProviderItemModel(val newsProviderString: String) : NewsItemModel() {
    override val type: Int
        get() = SpeedDialModelType.POWERED_BY_NEWS_PROVIDER.ordinal
}
