// Plain stand-in for TaboolaOnClickListener of the recommendation-ad SDK (not served, an ad service).
package com.taboola.android.api;

public interface TaboolaOnClickListener {
    boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic);
}
