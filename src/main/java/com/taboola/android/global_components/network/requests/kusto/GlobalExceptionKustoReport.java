/*
 * Builds a Kusto event for an uncaught exception. It adds the exception message and a filtered
 * stack trace to the common fields written by KustoRequest. Both values are taken from the
 * Throwable once, in the constructor. getJsonBody later merges them into the base body, and any
 * failure produces an empty object.
 */
package com.taboola.android.global_components.network.requests.kusto;

import android.content.Context;

import androidx.annotation.NonNull;

import com.taboola.android.utils.JSONUtils;
import com.taboola.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GlobalExceptionKustoReport extends KustoRequest {
    public static final String TAG = "GlobalExceptionReport";
    public static final String EXCEPTION_MESSAGE = "exceptionMessage";
    public static final String EXCEPTION_STACK_TRACE = "exceptionStackTrace";
    public static final String UNCAUGHT_EXCEPTION_EVENT = "UncaughtException";

    public final String mMessage;
    public final String mStackTrace;

    public GlobalExceptionKustoReport(Context context, @NonNull Throwable throwable) {
        super(context);
        // getMessage may be null, which is why getJsonBody wraps this value in
        // getJsonNullIfNeeded.
        this.mMessage = throwable.getMessage();
        this.mStackTrace = getProcessedStackTrace(throwable);
    }

    @NonNull
    private String getProcessedStackTrace(@NonNull Throwable throwable) {
        // Drop null frames and frames mentioning "zygote" from the stack trace.
        StackTraceElement[] stacks = throwable.getStackTrace();
        List<StackTraceElement> list = new ArrayList<>();
        for (StackTraceElement element : stacks) {
            // The test runs on the frame's lower-cased string form, which includes class, method
            // and file names. A frame such as ZygoteInit.main(ZygoteInit.java:1) is dropped.
            if (element != null && !element.toString().toLowerCase().contains("zygote")) {
                list.add(element);
            }
        }
        // The result has the form "[frame1, frame2]", and is "[]" when every frame was filtered
        // out or the trace was empty.
        return Arrays.toString(list.toArray());
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject requestBody = super.getJsonBody();
            requestBody.put(EXCEPTION_MESSAGE, JSONUtils.getJsonNullIfNeeded(mMessage));
            requestBody.put(EXCEPTION_STACK_TRACE, JSONUtils.getJsonNullIfNeeded(mStackTrace));
            return requestBody;
        } catch (Exception e) {
            Logger.e(TAG, "GlobalExceptionReport | getJsonBody | Failed to extract Json from object.");
            return new JSONObject();
        }
    }

    @Override
    public String getEventType() {
        return UNCAUGHT_EXCEPTION_EVENT;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
