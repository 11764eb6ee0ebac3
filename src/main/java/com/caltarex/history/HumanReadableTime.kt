package com.caltarex.history

import android.content.res.Resources
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The day header text: "Today", "Yesterday", or the day formatted with the given pattern.
 */
fun humanReadableTime(resources: Resources, dateFormat: SimpleDateFormat, time: Long): String {
    val day = dateFormat.format(time)
    val calendar = Calendar.getInstance()
    return when (day) {
        dateFormat.format(calendar.time) -> resources.getString(R.string.history_today)
        dateFormat.format(calendar.apply { add(Calendar.DAY_OF_YEAR, -1) }.time) -> resources.getString(R.string.history_yesterday)
        else -> day
    }
}
