package com.taboola.android.global_components.eventsmanager.session;

import androidx.annotation.Nullable;

import com.taboola.android.PublisherInfo;
import com.taboola.android.global_components.eventsmanager.SessionInfo;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.utils.Logger;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

import java.util.ArrayList;

/**
 * Class responsible for the session management and cache in the scope of the GenericEventsManager.
 * It will be used to retrieve sessions for all instances of the GenericEventsManager.
 */
public class ReportEventsSessionManager {

    public static final String TAG = "ReportEventsSessionManager";
    public NetworkManager mNetworkManager;
    public ArrayList<GetSessionListener> mGetSessionListenersList;
    public SessionInfo mDownloadedSessionInfo;
    public boolean mIsDownloadingSession;

    public ReportEventsSessionManager(NetworkManager networkManager) {
        mNetworkManager = networkManager;
        mGetSessionListenersList = new ArrayList<>();
        mIsDownloadingSession = false;
    }

    /**
     * Retrieves a session from the server. It will aggregate the requests, and assume there's a single instance
     * of this class.
     * @param getSessionListener listener notified when the session is retrieved
     */
    private void getSessionFromServer(PublisherInfo publisherInfo, GetSessionListener getSessionListener) {
        // The listener is queued before the download check, so a caller arriving mid-download is
        // still notified when that download succeeds.
        mGetSessionListenersList.add(getSessionListener);
        // Only one request runs at a time. Later callers just join the queue until
        // mIsDownloadingSession is cleared by onResponse or onError.
        if (!mIsDownloadingSession) {
            Logger.d(TAG, "getSessionFromServer | Fetching session info from server...");
            mIsDownloadingSession = true;
            mNetworkManager.getEventsManagerHandler().getSessionInfo(publisherInfo, new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse response) {
                    Logger.d(TAG, "getSessionFromServer | got session!");
                    SessionInfo sessionInfo = new SessionInfo(response.mMessage);
                    // On an invalid session the queued listeners are neither notified nor removed.
                    // They wait for a later successful download.
                    if (sessionInfo.isValid()) {
                        Logger.d(TAG, "getSessionFromServer | New server session valid.");
                        mDownloadedSessionInfo = sessionInfo;
                        for (GetSessionListener listener : mGetSessionListenersList) {
                            listener.onSessionRetrieved(mDownloadedSessionInfo);
                        }
                        // The queue is cleared only after every listener has been called, so each
                        // waiting caller gets the same session once.
                        mGetSessionListenersList.clear();
                    } else {
                        Logger.e(TAG, "getSessionFromServer | Session invalid, not sending events.");
                    }
                    mIsDownloadingSession = false;
                }

                @Override
                public void onError(HttpError httpError) {
                    Logger.e(TAG, "getSessionFromServer | Error retrieving sessionInfo, cannot currently send events. Error: " +
                            httpError.toString());
                    // The flag is reset without touching the queue, so the next getSession() call
                    // starts a new request and the earlier listeners are served by it.
                    mIsDownloadingSession = false;
                }
            });
        } else {
            Logger.d(TAG, "getSessionFromServer | Currently downloading, adding listener.");
        }
    }

    /**
     * Receives a listener to notify when session is retrieved.
     * Logic followed:
     * Cache Logic: first aim is to use the valid session passed in params, then tries the downloaded session (saved in memory),
     * and only if both are invalid issues a new request to receive one.
     * @param getSessionListener listener which will notify when session is created. This will enable events to send
     * @param sessionInfo session info coming from calling method. Can be null if none passed.
     */
    public synchronized void getSession(PublisherInfo publisherInfo, @Nullable SessionInfo sessionInfo, GetSessionListener getSessionListener) {
        // The caller's own valid session wins over the cached one, and no network request is made.
        if (sessionInfo != null && sessionInfo.isValid()) {
            Logger.d(TAG, "getSession | Using calling session info in memory.");
            getSessionListener.onSessionRetrieved(sessionInfo);
            return;
        }
        // The cached session is reused only while isValid() holds. Otherwise a new download
        // replaces it.
        if ((mDownloadedSessionInfo != null && mDownloadedSessionInfo.isValid())) {
            Logger.d(TAG, "getSession | Using downloaded session info (existing session in memory).");
            getSessionListener.onSessionRetrieved(mDownloadedSessionInfo);
            return;
        }

        getSessionFromServer(publisherInfo, getSessionListener);
    }

}
