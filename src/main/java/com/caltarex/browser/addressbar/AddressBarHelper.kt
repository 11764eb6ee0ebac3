/*
 * Turns a page URL into the text shown when the address bar expands. A Google search URL gives its
 * q parameter, but only while Google is the chosen engine. A cse.google.com URL gives its
 * extracted query. Anything else, including null or empty input, passes through unchanged.
 */
package com.caltarex.browser.addressbar

import android.net.Uri
import com.caltarex.common.utils.extractQueryFromGoogleCseUrl
import com.caltarex.suggestions.search_engine.SearchSettings
import java.util.regex.Pattern

class AddressBarHelper(
    private val searchSettings: SearchSettings
) {

    private val googleSearchPattern = Pattern.compile("(?:(http|https|Http|Https):)//(www\\.)?google\\.com(\\.(\\w+){2})?/search(.*)?")

    /**
     * A Google match returns null when the URL has no q parameter, while a failed CSE extraction
     * falls back to the full URL.
     */
    fun getExpandedStateText(originalString: String?): String? {
        if (!originalString.isNullOrEmpty() && searchSettings.isGoggleCurrentSearchEngine && googleSearchPattern.matcher(originalString).matches()) {
            return Uri.parse(originalString).getQueryParameter("q")
        } else if (!originalString.isNullOrEmpty() && originalString.contains("cse.google.com")) {
            return extractQueryFromGoogleCseUrl(originalString) ?: originalString
        } else {
            return originalString
        }
    }
}
