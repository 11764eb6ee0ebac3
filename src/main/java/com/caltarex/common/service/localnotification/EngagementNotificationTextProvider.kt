/*
 * Produces the rotating set of re-engagement notification texts from localized string resources,
 * with the app name filled in where the string takes it. Each call rebuilds the whole list, tags
 * every entry with a 1-based id, and returns one entry picked at random. Emoji suffixes are added
 * only on API 23 and later.
 */
package com.caltarex.common.service.localnotification

import android.os.Build
import com.caltarex.di.StringProvider
import com.caltarex.resources.R

class EngagementNotificationTextProvider(
    private val stringProvider: StringProvider
) {

    /**
     * The list always has six entries, so random() never sees an empty list; ids range from 1 to
     * 6.
     */
    fun getRandomNotification(applicationName: String) = createNotifications(applicationName).random()

    private fun createNotifications(applicationName: String): List<EngagementNotification> {
        return listOf(
            stringProvider.getString(R.string.local_notification_back_to_aloha_1) + Emoji.SHIELD.toUnicode(),
            stringProvider.getString(R.string.local_notification_back_to_aloha_2, applicationName) + Emoji.GLASSES.toUnicode(),
            stringProvider.getString(R.string.local_notification_back_to_aloha_3, applicationName) + Emoji.THUMBS_UP.toUnicode(),
            stringProvider.getString(R.string.local_notification_back_to_aloha_4) + Emoji.SHIELD.toUnicode(),
            stringProvider.getString(R.string.local_notification_back_to_aloha_5),
            stringProvider.getString(R.string.local_notification_back_to_aloha_6) + Emoji.GLASSES.toUnicode()
        ).mapIndexed { index: Int, notificationText: String ->
            //notification num should start with 1, not 0
            EngagementNotification(index + 1, notificationText)
        }
    }

    class EngagementNotification(val id: Int, val text: String)

    /**
     * Each constant holds a surrogate-pair escape that toUnicode appends to a notification text.
     */
    enum class Emoji(val unicodeString: String) {
        SHIELD("\uD83D\uDEE1"),
        GLASSES("\uD83D\uDE0E"),
        THUMBS_UP("\uD83D\uDC4D");

        fun toUnicode(): String {
            // Below API 23 the text gets no emoji and no leading space; otherwise a space
            // separates the emoji from the text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return ""
            }

            return " $unicodeString"
        }
    }
}
