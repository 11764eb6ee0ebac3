/*
 * Gson model of speed-dial settings; news stays cached for 10 minutes unless the config gives
 * another value.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

class SpeedDialConfig {

    @SerializedName("news_cache_life_time_minutes")
    val newsCacheLifetimeMinutes = 10L

}
