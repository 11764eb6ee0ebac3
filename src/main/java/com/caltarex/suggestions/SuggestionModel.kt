/*
 * Holds one suggestion's url, query and optional title, with equality and hashing based on url
 * alone.
 */
package com.caltarex.suggestions

class SuggestionModel(
    var url: String,
    var query: String,
    var title: String? = null
) {

    /**
     * Only the exact class and url are compared, so suggestions that differ only in query or title
     * collapse in hash sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || SuggestionModel::class.java != other.javaClass) {
            return false
        }
        val that = other as SuggestionModel
        return url == that.url
    }

    /**
     * Matches equals; changing url while stored in a hash set breaks lookup.
     */
    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun toString(): String {
        return "SuggestionModel(url='" + url +
                "', query='" + query +
                "', title=" + title +
                ")"
    }

}
