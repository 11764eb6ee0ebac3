/*
 * Reports events to the backend through a persisted EventQueue. Each report queues its events and
 * then sends everything in the queue, and any event that fails is appended back for a later pass.
 * Mobile events first get session, response, publisher and API key values from the session
 * returned by ReportEventsSessionManager. Every public method synchronizes on the manager. A
 * disabled manager drops new reports and skips sending instead of queuing them.
 */
package com.taboola.android.global_components.eventsmanager;

import android.content.Context;

import androidx.annotation.Nullable;

import com.taboola.android.PublisherInfo;
import com.taboola.android.global_components.eventsmanager.events.TaboolaEvent;
import com.taboola.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.taboola.android.global_components.eventsmanager.session.GetSessionListener;
import com.taboola.android.global_components.eventsmanager.session.ReportEventsSessionManager;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.utils.Logger;

/**
 * Used for reporting user actions to Taboola's backend.
 * Can be disabled via {@link #toggleEventsManager(boolean)}.
 */

public class EventsManager {

    public static final String TAG = "EventsManager";

    /**
     * Returned by getQueueSize when mEventQueue is null, since a real size is never negative.
     */
    public static final int INVALID_QUEUE_SIZE = -1;

    public EventQueue mEventQueue;

    /**
     * When false, reportEvent, reportTaboolaMobileEvent and sendEventsInQueue return at once, so
     * events reported in the meantime are lost rather than kept for later.
     */
    public boolean mIsEnabled = true;

    public NetworkManager mNetworkManager;

    public ReportEventsSessionManager mSessionManager;

    // region Construction and Initialization

    public EventsManager(Context context, NetworkManager networkManager) {
        this(networkManager, new EventQueue(context));
    }

    public EventsManager(NetworkManager networkManager, EventQueue queue) {
        mNetworkManager = networkManager;
        mEventQueue = queue;
        mSessionManager = new ReportEventsSessionManager(networkManager);
        // loadQueue re-adds each restored event through addEvent, so the restored queue is trimmed
        // to the max size and saved again.
        mEventQueue.loadQueue();
    }

    // endregion

    // region Public Methods

    public synchronized void clearEventsInQueue() {
        // LinkedList.clear does not persist, so the stored copy keeps the old events until the
        // next addEvent or popFirstEvent rewrites it.
        mEventQueue.clear();
    }

    public synchronized int getQueueMaxSize() {
        return mEventQueue.getMaxSize();
    }

    public synchronized int getQueueSize() {
        return (null == mEventQueue) ? INVALID_QUEUE_SIZE : mEventQueue.size();
    }

    /**
     * Reporting an event to the BE with given parameters.
     */
    public synchronized void reportEvent(TaboolaEvent... events) {
        if (!mIsEnabled) {
            return;
        }

        mEventQueue.addEvent(events);
        sendEventsInQueue();
    }

    public synchronized void reportTaboolaMobileEvent(final PublisherInfo publisherInfo,
                                                      @Nullable SessionInfo sessionInfo,
                                                      final TaboolaMobileEvent... events) {
        if (!mIsEnabled) {
            return;
        }

        if (publisherInfo == null) {
            Logger.e(TAG, "Cannot report events, publisherInfo is null. Did you call Taboola.init()?");
            return;
        }

        // The events are filled in and queued only inside the listener, so nothing is reported
        // until onSessionRetrieved is called.
        mSessionManager.getSession(publisherInfo, sessionInfo, new GetSessionListener() {
            @Override
            public void onSessionRetrieved(SessionInfo newSessionInfo) {
                for (TaboolaMobileEvent event : events) {
                    if (event != null) {
                        event.setSessionId(newSessionInfo.getSessionId());
                        event.setResponseId(newSessionInfo.getResponseId());
                        event.setPublisherId(publisherInfo.getPublisherId());
                        event.setApiKey(publisherInfo.getApiKey());
                    }
                }

                // reportEvent checks mIsEnabled again, so disabling the manager between the
                // session request and this callback still drops these events.
                reportEvent(events);
            }
        });
    }

    public synchronized void sendEventsInQueue() {
        if (!mIsEnabled) {
            return;
        }

        // only the events queued at this point are sent; failed ones are added back
        int eventsCounter = mEventQueue.size();

        for (int i = 0; i < eventsCounter; i++) {
            // An invalid event fails inside sendEvent and is appended back. Such events therefore
            // stay queued and are retried on every pass until makeRoomIfNeeded pops them as
            // oldest.
            final TaboolaEvent currentTaboolaEvent = mEventQueue.popFirstEvent();
            if (currentTaboolaEvent == null) {
                continue;
            }
            currentTaboolaEvent.sendEvent(mNetworkManager, new TaboolaEvent.SendEventCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "Event sent successfully.");
                }

                @Override
                public void onFailure() {
                    Logger.d(TAG, "Failed sending event, adding back to queue.");
                    mEventQueue.addEvent(currentTaboolaEvent);
                }
            });
        }
    }

    public synchronized void setsQueueMaxSize(int queueMaxSize) {
        if (mEventQueue != null) {
            // sQueueMaxSize is static, so this changes the limit for every EventQueue, and an
            // oversized queue is trimmed only on its next addEvent.
            mEventQueue.setMaxSize(queueMaxSize);
        }
    }

    public synchronized void toggleEventsManager(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    // endregion
}
