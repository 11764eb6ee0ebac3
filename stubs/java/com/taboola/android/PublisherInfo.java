// Plain stand-in for PublisherInfo of the recommendation-ad SDK (not served, an ad service): holds the
// publisher id only.
package com.taboola.android;

public class PublisherInfo {
    private final String publisherId;

    public PublisherInfo(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherId() {
        return publisherId;
    }
}
