/*
 * Formats a millisecond duration as a clock string and counts whole calendar months between two
 * timestamps given in either order.
 */
package com.caltarex.common.utils

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Convert milliseconds to hours, minutes and seconds.
 */
fun durationToString(duration: Long): String {
    return try {
        val hours: Long = TimeUnit.MILLISECONDS.toHours(duration)
        // For example, 3,725,000 ms gives hours 1, minutes 62 − 60 = 2 and seconds 3725 − 3720 =
        // 5, so "1:02:05". Under an hour, 65,000 ms gives "01:05".
        return if (hours > 0) {
            String.format(Locale.getDefault(), "%d:%02d:%02d",
                    hours,
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))
        } else {
            String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))
        }
    } catch (e: Exception) {
        "0:00"
    }
}

/**
 * Return amount of months between date points
 */
fun getMonthsBetweenDates(date1: Long, date2: Long): Int {
    val calendar1 = Calendar.getInstance()
    calendar1.timeInMillis = min(date1, date2)

    val calendar2 = Calendar.getInstance()
    calendar2.timeInMillis = max(date1, date2)

    var monthsBetween = -1
    while (calendar1.time.before(calendar2.time) || calendar1.time == calendar2.time) {
        monthsBetween++
        calendar1.timeInMillis = min(date1, date2)
        // Months are added to the original start each time rather than accumulated, so day
        // clamping does not drift. For Jan 15 to Mar 14, Feb 15 passes and Mar 15 exceeds the end,
        // so the result is 1.
        calendar1.add(Calendar.MONTH, monthsBetween + 1)
    }
    return if (monthsBetween < 0) 0 else monthsBetween
}
