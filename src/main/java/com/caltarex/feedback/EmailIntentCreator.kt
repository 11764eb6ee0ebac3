/*
 * Builds an ACTION_SENDTO intent whose mailto URI carries the recipient, subject and body.
 */
package com.caltarex.feedback

import android.content.Intent
import android.net.Uri

class EmailIntentCreator() {

    fun createEmailIntent(recipient: String, subject: String, bodyText: String): Intent {
        // Subject and body are percent-encoded so that ampersands or newlines cannot break the
        // query. The recipient is inserted as given.
        val uri = "mailto:$recipient" +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(bodyText)

        return Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse(uri)
        }
    }
}
