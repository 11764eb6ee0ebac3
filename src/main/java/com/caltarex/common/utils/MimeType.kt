/*
 * Maps exact, case-sensitive MIME strings to a file extension without a leading dot, and several
 * aliases share one extension. Null or unlisted types yield null.
 */
package com.caltarex.common.utils

object MimeType {

    fun getExtensionFromMimeType(mimeType: String?): String? {
        if (mimeType == null) {
            return null
        }
        // Matching is by string equality, so a type carrying parameters such as a charset suffix
        // falls to the null branch.
        return when (mimeType) {
            "audio/x-mpeg-3", "audio/mpeg3" -> "mp3"
            "video/x-mpeg" -> "mp2"
            "audio/x-aiff", "audio/aiff" -> "aif"
            "audio/x-midi", "audio/x-mid", "audio/midi" -> "midi"
            "audio/x-wav", "audio/wav" -> "wav"
            "image/gif" -> "gif"
            "image/jpeg", "image/pjpeg" -> "jpg"
            "image/png" -> "png"
            "image/bmp" -> "bmp"
            "video/avi", "video/msvideo", "video/x-msvideo" -> "avi"
            "video/quicktime" -> "mov"
            "video/x-sgi-movie" -> "movie"
            "video/mp4", "application/octet-stream" -> "mp4"
            "text/plain", "text/richtext" -> "txt"
            "video/x-mpeq2a" -> "mp2"
            "text/xml" -> "xml"
            "text/html", "text/uri-list" -> "html"
            "video/mpeg" -> "mpg"
            "audio/mpeg" -> "mp3"
            else -> null
        }
    }
}
