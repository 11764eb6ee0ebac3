/*
 * Turns an SslError's flags into a bulleted text, with one newline-terminated line for each flag
 * that is set. The flags are checked in a fixed order, from date-invalid to generic invalid.
 */
package com.caltarex.common.browser.ssl

import android.net.http.SslError
import com.caltarex.common.R
import com.caltarex.di.StringProvider

class SslUtils {

    fun convertSSLErrorToString(error: SslError?, stringProvider: StringProvider): String {
        val stringBuilder = StringBuilder()
        // A capacity of 1 is only the starting size, and the list grows when several flags are
        // set.
        val errorStringIds = ArrayList<Int>(1)
        // A null error gives the single generic insecure message.
        if (error == null) {
            errorStringIds.add(R.string.message_insecure)
        } else {
            // Several flags can be set at once. Each adds its own message, so one error can give
            // several lines.
            if (error.hasError(SslError.SSL_DATE_INVALID)) {
                errorStringIds.add(R.string.message_certificate_date_invalid)
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                errorStringIds.add(R.string.message_certificate_expired)
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                errorStringIds.add(R.string.message_certificate_domain_mismatch)
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                errorStringIds.add(R.string.message_certificate_not_yet_valid)
            }
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                errorStringIds.add(R.string.message_certificate_untrusted)
            }
            if (error.hasError(SslError.SSL_INVALID)) {
                errorStringIds.add(R.string.message_certificate_invalid)
            }
        }

        val lineSeparator = "\n"
        // Example: expired plus untrusted gives " - <expired text>\n - <untrusted text>\n". A
        // non-null error with none of these flags gives an empty string.
        errorStringIds.forEach { stringId ->
            val message = stringProvider.getString(stringId)
            stringBuilder.append(" - ")
                .append(message)
                .append(lineSeparator)
        }

        return stringBuilder.toString()
    }
}
