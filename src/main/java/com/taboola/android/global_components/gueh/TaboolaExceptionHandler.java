package com.taboola.android.global_components.gueh;

import androidx.annotation.Keep;

@Keep
public abstract class TaboolaExceptionHandler {
    /**
     * Method will be used after checking if input belongs to the specific Taboola\Taboola Plus SDK
     * Each SDK Relevant handler should implement this specifically!
     */
    public abstract void handle(Throwable throwable);

    /**
     * Method used before executing the handler, to check whether we should treat this as a Taboola/Taboola Plus Exception or not
     * @param throwable the thrown exception
     * @return true if input should be handled by handle()
     */
    public abstract boolean isHandling(Throwable throwable);
}
