package unnamed

import com.taboola.android.api.TBRecommendationItem

/**
 * The id the SDK passes as itemId to its click listener for this item.
 */
fun TBRecommendationItem.extractFullAdId(): String = id
