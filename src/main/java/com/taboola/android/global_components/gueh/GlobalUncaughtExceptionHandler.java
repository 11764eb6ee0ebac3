package com.taboola.android.global_components.gueh;

import android.content.Context;

import androidx.annotation.Keep;

import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.utils.Logger;

import java.util.ArrayList;

public abstract class GlobalUncaughtExceptionHandler {

    /**
     * TAG is also the marker that checkRedundantStart() looks for in the current default handler's
     * string form.
     */
    @Keep
    public static final String TAG = "GlobalUncaughtExceptionHandler";

    public Throwable mLastThrownException;
    public Thread.UncaughtExceptionHandler mAndroidDefaultHandler;
    public Thread.UncaughtExceptionHandler mTaboolaGenericExceptionHandler;
    public boolean mIsEnabled;

    public ArrayList<TaboolaExceptionHandler> mTaboolaExceptionHandlerList;

    /**
     * Creates the handler with a given generic exception handler, without registering any exception handlers.
     * @param mTaboolaGenericExceptionHandler handler to set as the default uncaught exception handler on start()
     */
    public GlobalUncaughtExceptionHandler(Thread.UncaughtExceptionHandler mTaboolaGenericExceptionHandler) {
        this.mTaboolaGenericExceptionHandler = mTaboolaGenericExceptionHandler;
        mTaboolaExceptionHandlerList = new ArrayList<>();
    }

    public GlobalUncaughtExceptionHandler(NetworkManager networkManager, Context applicationContext) {
        mIsEnabled = false;
        mTaboolaExceptionHandlerList = new ArrayList<>();

        // Taboola's SDK global exception handler
        registerExceptionHandler(new SDKExceptionHandler(applicationContext, networkManager));

        // This is called from the superclass constructor, so a subclass implementation runs before
        // the subclass's own field initializers.
        mTaboolaGenericExceptionHandler = getGUEHBehaviour();
    }

    /**
     * @return Created Thread.UncaughtExceptionHandler by relevant flavour.
     * This method should be implemented in a specific way by the subclasses, since no 2 crash reporting SDKs will have the same way to handle behaviour.
     */
    public abstract Thread.UncaughtExceptionHandler getGUEHBehaviour();

    /**
     * Make sure you use this when you want to register an exception handler
     */
    public void registerExceptionHandler(TaboolaExceptionHandler taboolaExceptionHandler) {
        mTaboolaExceptionHandlerList.add(taboolaExceptionHandler);
    }

    /**
     * Restores the default uncaught exception handler that was set before start().
     */
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(mAndroidDefaultHandler);
        mIsEnabled = false;
    }

    /**
     * This should be called before any execution takes place (if possible in the Application class of the publisher, or very early on in the SDK).
     * We set from here the default uncaught exception handler.
     */
    public GlobalUncaughtExceptionHandler start() {
        // The current default is read before anything is replaced, so stop() can later restore
        // exactly this handler.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // If our handler is already the default, it must not be captured as
        // mAndroidDefaultHandler. Otherwise stop() would restore it and delegation could loop back
        // into itself.
        if (checkRedundantStart(uncaughtExceptionHandler)) {
            Logger.e(TAG, "GlobalUncaughtExceptionHandler | start | redundantStart detected, not setting GUEH.");
            return this;
        }

        //previous default exceptionHandler
        mAndroidDefaultHandler = uncaughtExceptionHandler;
        //global exceptionHandler
        Thread.setDefaultUncaughtExceptionHandler(mTaboolaGenericExceptionHandler);
        mIsEnabled = true;
        return this;
    }

    /**
     * used to check if current handler is already GUEH, here to avoid infinite loops when you come from
     * a flow where SDK has booted and we supply false and start GUEH, but the app has GUEH set beforehand.
     * <p>
     * Usually android globalExceptionHandler is set in the scope where Looper is set, so GUEH.start()
     * should get Looper's queueExceptionHandler which will be GUEH in the retry scenario.
     * @param uncaughtExceptionHandler the current default uncaught exception handler
     */
    private boolean checkRedundantStart(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        if (uncaughtExceptionHandler != null) {
            // Detection relies only on toString() containing TAG. Object's default toString()
            // includes the class name, so the installed handler's class name or string form must
            // carry TAG for this to match.
            if (uncaughtExceptionHandler.toString().contains(TAG)) {
                Logger.d(TAG, "GlobalUncaughtExceptionHandler | start | GUEH.start() found current handler to be GUEH, avoiding looping error.");
                return true;
            }

        }
        return false;
    }

    /**
     * @param throwable current inspected throwable
     * @param mLastThrownException can be captured Exception from earlier iteration
     * @return true if last thrown exception is the same as the current one
     * this will happen if there are two GUEH connected, one from somewhere in the script,
     * and Taboola SDK from onReceive.
     */
    public boolean checkSameException(Throwable throwable, Throwable mLastThrownException) {
        // Both messages must be non-null. A null message on either side always yields false.
        if (throwable != null &&
                throwable.getLocalizedMessage() != null &&
                mLastThrownException != null &&
                mLastThrownException.getLocalizedMessage() != null) {
            Logger.d(TAG, "Incoming exception is the same as last one thrown in this session." +
                    " Suspecting cycle, not handling.");
            return throwable.getLocalizedMessage().equals(mLastThrownException.getLocalizedMessage());
        }

        return false;
    }

    public void toggle(boolean isEnabled) {
        // The check acts only on a state change, so repeated toggle(true) calls don't run start()
        // again and overwrite the saved previous handler.
        if (isEnabled && !mIsEnabled) {
            start();
        } else if (!isEnabled && mIsEnabled) {
            stop();
        }
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

}
