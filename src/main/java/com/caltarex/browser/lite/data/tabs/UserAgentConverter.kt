package com.caltarex.browser.lite.data.tabs

import androidx.room.TypeConverter
import com.caltarex.browser.lite.services.UserAgentType

/**
 * Keeps UserAgentType in an INTEGER column by its ordinal; an unknown value reads as ANDROID.
 */
class UserAgentConverter {
    @TypeConverter
    fun toInt(type: UserAgentType): Int = type.ordinal

    @TypeConverter
    fun fromInt(value: Int): UserAgentType = UserAgentType.values().getOrElse(value) { UserAgentType.ANDROID }
}
