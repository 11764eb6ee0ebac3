/*
 * Holds the publisher id and session id for a verifier session, and both start at a placeholder
 * value. requestFreshSessionId rebuilds the session id from the app's package name and the current
 * time.
 */
package com.taboola.android.integration_verifier.utility;

import android.content.Context;

public class SessionData {
    public static final String FALLBACK_PUBLISHER_ID = "NotSet";
    public static final String FALLBACK_SESSION_ID = "NotSet";
    public static final String SESSION_ID_STRUCTURE = "%s_-_%s";

    public String publisherId;
    public String sessionId;

    public SessionData() {
        publisherId = FALLBACK_PUBLISHER_ID;
        sessionId = FALLBACK_SESSION_ID;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * For example, package com.example.app at time 12345 ms gives com.example.app_-_12345. A null
     * context throws an exception after logging its message.
     */
    public void requestFreshSessionId(Context context) {
        if (context == null) throw new IVLoggedException("SessionData | requestFreshSessionId | Attempted to set sessionId with null context.");
        sessionId = String.format(SESSION_ID_STRUCTURE, context.getPackageName(), System.currentTimeMillis());
    }

    /**
     * There is no null or empty check, so a caller can replace the placeholder with any value.
     */
    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }
}
