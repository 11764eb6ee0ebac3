package com.taboola.android.global_components.eventsmanager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taboola.android.global_components.eventsmanager.events.TaboolaEvent;
import com.taboola.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.SharedPrefUtil;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A queue holding events in memory, making sure not to take more than {@link #sQueueMaxSize}.
 * On app launch, the events are retrieved (in retained order) and lean as needed (by oldest).
 */
public class EventQueue extends LinkedList<TaboolaEvent> {

    public final static String TAG = EventQueue.class.getSimpleName();

    public final static String JSON_KEY_EVENT_TYPE = "eventType";
    public final static String EVENT_TYPE_MOBILE_EVENT = "mobile";

    public Context mContext;
    public static int sQueueMaxSize = 100;


    /**
     * Pops as many oldest events as needed to fit the new ones within the max size. With max 100,
     * size 99 and 3 new events, 99 > 97, so 2 are popped (97) and the queue ends at 100.
     */
    private void makeRoomIfNeeded(TaboolaEvent... events) {
        final int numOfEventsToAdd = events.length;
        // Written as size > max - n so the check never computes size + n.
        if (size() > sQueueMaxSize - numOfEventsToAdd) {

            final int numOfEventsToPop = size() - (sQueueMaxSize - numOfEventsToAdd);
            for (int i = 0; i < numOfEventsToPop; i++) {
                try {
                    // remove old event to make room in memory
                    pop();
                } catch (NoSuchElementException e) {
                    // Reached when the queue holds fewer events than are being added, e.g. a batch
                    // larger than the max size.
                    Logger.e(TAG, "EventsQueue reached max size (" + sQueueMaxSize + ") but can't remove oldest event.");
                }
            }
        }
    }

    /**
     * Persists the whole queue as one JSON array string on every change.
     */
    private void saveQueue() {
        final String queueString = toString();
        if (queueString.length() < Integer.MAX_VALUE) {
            SharedPrefUtil.saveEventsQueue(mContext, queueString);
        } else {
            Logger.w(TAG, "Warning: Taboola events queue is fully, not persisting new events (they still exist in memory).");
        }
    }

    public EventQueue(Context context) {
        mContext = context;
    }


    /**
     * Events are trimmed first, then appended in the given order, then the queue is persisted.
     */
    public synchronized void addEvent(TaboolaEvent... events) {
        makeRoomIfNeeded(events);
        for (TaboolaEvent event : events) {
            addLast(event);
        }

        saveQueue();
    }

    public int getMaxSize() {
        return sQueueMaxSize;
    }

    // Restores the persisted events from shared preferences
    public void loadQueue() {
        final String queueString = SharedPrefUtil.loadEventsQueue(mContext);
        if (TextUtils.isEmpty(queueString)) {
            return;
        }

        try {
            final JSONArray jsonArray = new JSONArray(queueString);
            JSONObject jsonQueue;
            TaboolaEvent event;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonQueue = jsonArray.getJSONObject(i);

                // Only mobile events are currently supported
                switch (jsonQueue.getString(JSON_KEY_EVENT_TYPE)) {
                    case EVENT_TYPE_MOBILE_EVENT:
                        // The null data is replaced by a fresh map in setData, and fromJson then
                        // overwrites it with the stored map.
                        event = new TaboolaMobileEvent(null).fromJson(jsonQueue);
                        break;

                    default:
                        Logger.e(TAG, "Issue loading queue, event type unrecognizable (" + jsonQueue.getString(JSON_KEY_EVENT_TYPE) + ").");
                        continue;
                }

                addEvent(event);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed loading queue, exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null when the queue is empty. The queue is persisted only after a successful pop.
     */
    @Nullable
    public synchronized TaboolaEvent popFirstEvent() {
        TaboolaEvent event = null;
        try {
            // Getting the first element in the queue (FIFO) if there is any
            event = pop();
            saveQueue();
        } catch (NoSuchElementException e) {
            // queue is empty, nothing to do
        }
        return event;
    }

    /**
     * The field is static, so this affects every queue. Existing events are trimmed only on the
     * next add.
     */
    public void setMaxSize(int maxSize) {
        sQueueMaxSize = maxSize;
    }

    @NonNull
    @Override
    public synchronized String toString() {
        String queueContent = "";
        try {
            if (isEmpty()) {
                return queueContent;
            }

            final StringBuilder sb = new StringBuilder("[");
            for (TaboolaEvent event : this) {
                // Any length above 1 means at least one event follows the opening bracket.
                if (sb.length() > 1) {
                    sb.append(", ");
                }

                sb.append(event.toString());
            }

            sb.append("]");
            queueContent = sb.toString();
        } catch (OutOfMemoryError | StringIndexOutOfBoundsException e) {
            // keep empty string if queue too large or nothing to return
        }
        return queueContent;
    }
}
