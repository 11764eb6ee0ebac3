/*
 * Holds a session id and a response id, either parsed from a server JSON string or given directly;
 * EventsManager copies both onto each mobile event before reporting it. Every accessor is
 * synchronized on the instance, so reads and writes from different threads don't interleave.
 */
package com.taboola.android.global_components.eventsmanager;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.taboola.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session and response ids for reported events. Both must be non-empty for isValid.
 */
@Keep
public class SessionInfo {
    // region Members and Constants

    public static final String TAG = SessionInfo.class.getSimpleName();

    // server json keys
    public static final String SERVER_SESSION_INFO_KEY_RESPONSE_ID = "id";

    public static final String SERVER_SESSION_INFO_KEY_SESSION_ID = "session";

    // members
    public String mSessionId;

    public String mResponseId;

    // endregion

    // region Construction and Initialization

    public SessionInfo(String sessionJsonStr) {
        // A malformed string or missing key is only logged, and fields not reached stay null, so
        // isValid returns false; for example {"session":"s1"} sets mSessionId to s1 and leaves
        // mResponseId null.
        try {
            final JSONObject sessionJsonObj = new JSONObject(sessionJsonStr);

            mSessionId = sessionJsonObj.getString(SERVER_SESSION_INFO_KEY_SESSION_ID);
            mResponseId = sessionJsonObj.getString(SERVER_SESSION_INFO_KEY_RESPONSE_ID);
        } catch (JSONException jsonExc) {
            Logger.e(TAG, jsonExc.getLocalizedMessage());
        } catch (NullPointerException nullExc) {
            Logger.e(TAG, nullExc.getLocalizedMessage());
        }
    }

    /**
     * No checks are made here: null or empty ids are accepted and only show up through isValid.
     */
    public SessionInfo(String sessionId, String responseId) {
        mSessionId = sessionId;
        mResponseId = responseId;
    }

    // endregion

    // region Public Methods

    public synchronized String getResponseId() {
        return mResponseId;
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    /**
     * Performs validation on this session object
     */
    public synchronized boolean isValid() {
        return !TextUtils.isEmpty(mSessionId) && !TextUtils.isEmpty(mResponseId);
    }

    public synchronized void setResponseId(String responseId) {
        mResponseId = responseId;
    }

    public synchronized void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    // endregion
}
