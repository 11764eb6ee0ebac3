package com.taboola.android.global_components.eventsmanager.events;

import androidx.annotation.Keep;

import com.taboola.android.global_components.eventsmanager.EventType;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an event which can be persisted and sent to the server.
 */
@Keep
public abstract class TaboolaEvent extends HashMap<String, String> {

    // region Members and Constants

    public final static String TAG = TaboolaEvent.class.getSimpleName();

    /**
     * Same key as EventQueue.JSON_KEY_EVENT_TYPE, which loadQueue switches on to choose the event
     * class.
     */
    public final static String JSON_KEY_EVENT_TYPE = "eventType";

    public String mType;


    /**
     * Callback with the result of sending the event.
     */
    public interface SendEventCallback {
        void onSuccess();

        void onFailure();
    }

    // endregion

    // region Construction and Initialization

    public TaboolaEvent(@EventType String type) {
        mType = type;
    }

    /**
     * Convert given JSON object and populate it as the event instance.
     */
    public TaboolaEvent fromJson(JSONObject jsonEvent) {
        try {
            if (null == jsonEvent) {
                Logger.e(TAG, "Cannot load TaboolaEvent from JSON, jsonObject is null.");
                return null;
            }

            setType(jsonEvent.optString(JSON_KEY_EVENT_TYPE));

            extendedFromJson(jsonEvent);
        } catch (Exception e) {
            Logger.e(TAG, "Exception: " + e.getLocalizedMessage());
        }

        return this;
    }

    // endregion

    // region Public Methods

    /**
     * Returns the event's type.
     */
    public String getType() {
        return mType;
    }

    /**
     * Sending the event.
     */
    public void sendEvent(NetworkManager networkManager, SendEventCallback sendEventCallback) {
        if (!isValid()) {
            Logger.d(TAG, "Event is not valid.");
            sendEventCallback.onFailure();
            return;
        }

        extendedSendEvent(networkManager, sendEventCallback);
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Converting event to JSON object.
     */
    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_EVENT_TYPE, getType());

            return extendedToJson(jsonObject);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }

        return jsonObject;
    }

    /**
     * JSON form of the event, used when persisting the queue.
     */
    @Override
    public String toString() {
        final JSONObject jsonObj = toJson();
        return null == jsonObj ? "{}" : toJson().toString();
    }

    // endregion

    // region Extensible Methods

    /**
     * Signaling whether this event is considered as 'valid', meaning everything is set in it and
     * therefore it should be sent to the server. It will be sent only if everything is set in it.
     */
    public abstract boolean isValid();

    /**
     * Extending exported JSON into the data member.
     */
    public abstract TaboolaEvent extendedFromJson(JSONObject jsonEvent);

    /**
     * Actual sending the event to the server.
     */
    public abstract void extendedSendEvent(NetworkManager networkManager, SendEventCallback sendEventCallback);

    /**
     * Adds the subclass fields to the given JSON object.
     */
    public abstract JSONObject extendedToJson(JSONObject jsonObject) throws JSONException;

    // endregion
}
