package com.taboola.android.global_components.eventsmanager.session;

import androidx.annotation.NonNull;

import com.taboola.android.global_components.eventsmanager.SessionInfo;

/**
 * Used for the "aggregation" functionality.
 * When multiple events are reported and there is a need to fetch a session, it can be done only once by these listeners.
 */
public interface GetSessionListener {
    /**
     * Receives the retrieved session info from the requested session. This session info should be used to
     * complete the event report.
     * @param sessionInfo the retrieved session info
     */
    void onSessionRetrieved(@NonNull SessionInfo sessionInfo);

}
