/*
 * Acts as the Java object that page JavaScript calls through its @JavascriptInterface methods. It
 * forwards render, resize, click and monitoring events to the WebViewManager and its listeners.
 * Most callbacks post a Runnable to the main looper and check mWebViewManager again there, because
 * clearDependencies may null it in between. Startup happens in order: JS reports init data through
 * onJsInitDataAvailable, which passes it to the registered observers. The constructor's own
 * observer then registers two bridge events, so that JS calls carouselTouchStart and
 * updateContentComplete back. After a successful render, the object asks JS for the publisher id,
 * which onDataRetrieved stores for later click reporting.
 */
package com.taboola.android.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taboola.android.TaboolaWebView;
import com.taboola.android.api.TaboolaOnClickListener;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.integration_verifier.utility.IVLogger;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.PopupHelper;

import java.util.ArrayList;

public class InjectedObject {
    public static final String TAG = InjectedObject.class.getSimpleName();

    /**
     * addJsCallbacks uses each of these names both as the JS event name and as the bridge method
     * name.
     */
    public static final String UPDATE_CONTENT_COMPLETED_EVENT = "updateContentComplete";
    public static final String CAROUSEL_TOUCH_EVENT = "carouselTouchStart";
    /**
     * The key that JS sends back in onDataRetrieved to mark the value as the publisher id.
     */
    public static final String DATA_KEY_PUBLISHER_ID = "DATA_KEY_PUBLISHER_ID";

    /**
     * Bound to the main looper. Bridge calls arrive on a WebView background thread, so work that
     * touches listeners or views is posted here.
     */
    public Handler mMainHandler;
    /**
     * clearDependencies sets this to null. Every use checks it for null first, and posted
     * runnables check it when they run rather than when they are posted.
     */
    public WebViewManager mWebViewManager;
    public Context mActivityContext;
    /**
     * Stays null until JS answers the request sent in onRenderSuccess. onClick passes whatever
     * value is held at that moment to reportPreClick.
     */
    public String mPublisherId;

    public NetworkManager mNetworkManager;

    // Observers notified when JS reports its init data
    public ArrayList<JsInitDataObserver> jsInitDataObservers;
    // Set once JS has reported its init data; later observers are not added.
    public boolean onJsInitDataAvailableCalled;

    /**
     * The flag starts false so observers can still be added. The built-in observer is registered
     * first, so it runs before any observer a caller adds later.
     */
    public InjectedObject(Context context, WebViewManager mWebViewManager, NetworkManager networkManager) {
        this.mActivityContext = context;
        this.mWebViewManager = mWebViewManager;
        this.mNetworkManager = networkManager;
        mMainHandler = new Handler(Looper.getMainLooper());
        jsInitDataObservers = new ArrayList<>();
        onJsInitDataAvailableCalled = false;

        // When init data arrives, this registers JS handlers for the carousel-touch and
        // update-complete events; the data itself is ignored.
        addJsInitDataObserver(new JsInitDataObserver() {
            @Override
            public void onData(String data) {
                addJsCallbacks(CAROUSEL_TOUCH_EVENT, UPDATE_CONTENT_COMPLETED_EVENT);
            }
        });
    }

    /**
     * Observers added after onJsInitDataAvailable has run are dropped with an error log and never
     * receive the data, so they must be registered before JS reports init.
     */
    public void addJsInitDataObserver(JsInitDataObserver observer) {
        if (onJsInitDataAvailableCalled) {
            Logger.e(TAG, "InjectedObject | addJsInitDataObserver | Not adding JsInitDataObserver. JS Init event already happened.");
            IVLogger.log("InjectedObject | addJsInitDataObserver | Not adding JsInitDataObserver. JS Init event already happened.");
            return;
        }
        jsInitDataObservers.add(observer);
    }

    /**
     * Each event name is also the bridge method name. For example, carouselTouchStart registers a
     * JS handler that calls this object's carouselTouchStart().
     */
    private void addJsCallbacks(String... events) {
        for (String event : events) {
            addCallbackOnEvent(event, event);
        }
    }

    /**
     * Runs directly on the bridge thread. It forwards the touch only when the manager's view is an
     * instance of the subclass that exposes carouselTouchStart; any other WebView is ignored.
     */
    @JavascriptInterface
    public void carouselTouchStart() {
        if (mWebViewManager != null) {
            WebView webView = mWebViewManager.getWebView();
            if (webView instanceof TaboolaWebView) {
                ((TaboolaWebView) webView).carouselTouchStart();
            }
        }
    }

    /**
     * Receives values that JS returns for requests sent from Java. Only the publisher-id key is
     * handled; any other key is logged as an error and dropped.
     */
    @JavascriptInterface
    public void onDataRetrieved(String key, String data) {
        switch (key) {
            case DATA_KEY_PUBLISHER_ID:
                mPublisherId = data;
                break;
            default:
                Logger.e(TAG, "Unknown data key: " + key);
        }
    }

    /**
     * On success, the resize listener gets the rendered height before the render listener is
     * called. The monitor is told only when it is enabled.
     */
    @JavascriptInterface
    public void onRenderSuccess(final String placementName, final int height) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null)
                    return;
                // request for publisher id
                String jsFormatString = String.format("%1$s.onDataRetrieved(\"%2$s\", taboolaMobile.getPublisherId())", "taboolaNative", DATA_KEY_PUBLISHER_ID);
                // This sends taboolaNative.onDataRetrieved("DATA_KEY_PUBLISHER_ID",
                // taboolaMobile.getPublisherId()). JS then reports the id back through
                // onDataRetrieved, so mPublisherId is set later, asynchronously.
                mWebViewManager.callJsFunction(jsFormatString);
                // The rendered flag is set before either listener is called.
                mWebViewManager.setDidRender(true);
                OnResizeListener onResizeListener = mWebViewManager.getOnResizeListener();
                if (null != onResizeListener) {
                    onResizeListener.onResize(mWebViewManager.getWebView(), placementName, height);
                }
                OnRenderListener onRenderListener = mWebViewManager.getOnRenderListener();
                if (null != onRenderListener) {
                    onRenderListener.onRenderSuccessful(mWebViewManager.getWebView(), placementName, height);
                }
                if (mWebViewManager.isSdkMonitorEnabled()) {
                    mWebViewManager.sendRenderSuccessful(placementName);
                }
            }
        });
    }

    /**
     * A failure reaches only the render listener and the monitor; the resize listener is not
     * called.
     */
    @JavascriptInterface
    public void onRenderFailure(final String placementName, final String description) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null)
                    return;
                OnRenderListener onRenderListener = mWebViewManager.getOnRenderListener();
                if (null != onRenderListener) {
                    onRenderListener.onRenderFailed(mWebViewManager.getWebView(), placementName, description);
                }
                if (mWebViewManager.isSdkMonitorEnabled()) {
                    mWebViewManager.sendRenderFailed(placementName);
                }
            }
        });
    }

    @JavascriptInterface
    public void onPlacementResize(final String placementName, final int height) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null)
                    return;
                OnResizeListener onResizeListener = mWebViewManager.getOnResizeListener();
                if (null != onResizeListener) {
                    onResizeListener.onResize(mWebViewManager.getWebView(), placementName, height);
                }
            }
        });
    }

    /**
     * The height argument is passed unchanged as the listener's newMode parameter.
     */
    @JavascriptInterface
    public void onOrientationChange(final int height) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null)
                    return;
                OnResizeListener onResizeListener = mWebViewManager.getOnResizeListener();
                if (null != onResizeListener) {
                    onResizeListener.onOrientationChange(mWebViewManager.getWebView(), height);
                }
            }
        });
    }

    /**
     * Unlike most callbacks, this calls the manager directly on the bridge thread instead of
     * posting to the main looper.
     */
    @JavascriptInterface
    public void updateContentComplete() {
        if (mWebViewManager == null)
            return;
        mWebViewManager.updateContentCompleted();
    }

    /**
     * Also runs on the calling bridge thread, and passes type and content on as received.
     */
    @JavascriptInterface
    public void reportAction(final int type, final String content) {
        if (mWebViewManager == null)
            return;
        mWebViewManager.reportUserAction(type, content);
    }

    /**
     * The whole click decision runs on the main looper. It sends a pre-click report, lets a click
     * listener decide, and then either opens the logger URL or asks JS to fire its own click
     * event.
     */
    @JavascriptInterface
    public void onClick(final String title, final String pageUrl, final String loggerUrl, final boolean isOrganic,
                        final String itemId, final String placementName) {
        Logger.d(TAG, "onClick() called with: " +
                "title = [" + title + "], " +
                "pageUrl = [" + pageUrl + "], " +
                "loggerUrl = [" + loggerUrl + "], " +
                "isOrganic = [" + isOrganic + "], " +
                "itemId = [" + itemId + "], " +
                "placementName = [" + placementName + "]");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null)
                    return;
                // The pre-click report goes out before any listener decision. It uses the
                // publisher id that JS may have supplied after a render, which is still null if no
                // render has completed.
                mNetworkManager.getTrackingHandler().reportPreClick(mActivityContext.getApplicationContext(), mPublisherId, pageUrl, mWebViewManager.getSdkType());
                // A null per-view setting means it was not set, so the singleton's global setting
                // is used instead. The listener lookup below falls back in the same way.
                Boolean allowNonOrganicOverride = mWebViewManager.shouldAllowNonOrganicClickOverride();
                allowNonOrganicOverride = allowNonOrganicOverride == null ? TaboolaJs.getInstance().shouldAllowNonOrganicClickOverride() : allowNonOrganicOverride;
                TaboolaOnClickListener onClickListener = mWebViewManager.getOnClickListener();
                onClickListener = onClickListener == null ? TaboolaJs.getInstance().getOnClickListener() : onClickListener;

                if (mWebViewManager.isSdkMonitorEnabled()) {
                    mWebViewManager.sendPlacementClicked(placementName);
                }
                boolean shouldPerformDefaultAction = true;
                if (onClickListener != null) {
                    Logger.d(TAG, " onClickListener.onItemClick() called from main lopper from " + TAG);
                    // For example, placementName "mid" with tag "p1" gives "mid##p1", while an
                    // empty or null tag leaves just "mid".
                    String placementId = mWebViewManager.getTag();
                    placementId = TextUtils.isEmpty(placementId) ?
                            placementName :
                            placementName + "##" + placementId;
                    shouldPerformDefaultAction = onClickListener.onItemClick(placementId, itemId, pageUrl, isOrganic);
                } else {
                    Logger.d(TAG, "onClickListener == null");
                }

                // If the listener is missing or returns true, the logger URL is opened. A false
                // return stops the URL from opening only for organic items or when override is
                // allowed; in that case JS is told to fire its click event instead. Otherwise the
                // URL is opened anyway.
                if (shouldPerformDefaultAction) {
                    TaboolaJs.getInstance().openUrlInTabsOrBrowser(mActivityContext, loggerUrl);
                } else if (isOrganic || allowNonOrganicOverride) {
                    notifyClick(loggerUrl);
                } else {
                    Logger.d(TAG, "onItemClick: Performing default click action even though click handler returned “false”." +
                            "Can only override default click action for organic items");
                    TaboolaJs.getInstance().openUrlInTabsOrBrowser(mActivityContext, loggerUrl);
                }
            }
        });
    }

    /**
     * Tries a popup first, using the web view's own context rather than the stored activity
     * context. It opens the URL in tabs or a browser only when openPopup returns false.
     */
    @JavascriptInterface
    public void handleAttributionClick(final String clickUrl) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null)
                    return;

                Context context = mWebViewManager.getWebView().getContext();

                if (PopupHelper.openPopup(context, clickUrl)) {
                    return;
                }

                Logger.d(TAG, "failed to open popup, so opening browser");
                TaboolaJs.getInstance().openUrlInTabsOrBrowser(context, clickUrl);

            }
        });
    }

    /**
     * JS reads this synchronously; it returns false once the manager has been cleared.
     */
    @JavascriptInterface
    public boolean isMonitoringEnabled() {
        return mWebViewManager != null && mWebViewManager.isSdkMonitorEnabled();
    }

    /**
     * Called by JS when its init data is available; passes the data to all registered observers.
     */
    @JavascriptInterface
    public void onJsInitDataAvailable(String jsInitData) {
        // The flag is set before any observer is notified, so addJsInitDataObserver refuses new
        // observers from this point on. A repeat call notifies the same list again.
        onJsInitDataAvailableCalled = true;
        for (int i = 0; i < jsInitDataObservers.size(); i++) {
            jsInitDataObservers.get(i).onData(jsInitData);
        }
    }

    @JavascriptInterface
    public int getLogLevel() {
        int level = Logger.getLogLevel();

        switch (level) {
            case Log.DEBUG:
            case Log.VERBOSE:
                return 0; // equivalent to all log levels from sdk
            case Log.INFO:
                return 1; //equivalent to log.info
            case Log.WARN:
                return 2; //equivalent to log.warn
            // Any level not listed above falls through to 3, so ERROR and ASSERT both map to the
            // highest value.
            default:
                return 3; // equivalent to Log.ERROR on the sdk level
        }
    }

    /**
     * Returns an empty string, not null, when the manager has been cleared.
     */
    @JavascriptInterface
    public String getExternalRects() {
        return mWebViewManager == null ? "" : mWebViewManager.getVisibleBounds();
    }

    /**
     * Reads isAlive twice, once for the log and once for the result. With no manager it reports
     * false.
     */
    @JavascriptInterface
    public boolean isAlive() {
        if (mWebViewManager != null) {
            Logger.d(TAG, "isAlive: " + mWebViewManager.isAlive());
            return mWebViewManager.isAlive();
        }

        Logger.d(TAG, "isAlive called but mWebViewManager is null, return isAlive = false ");
        return false;
    }

    /**
     * Clears all dependencies.
     */
    public void clearDependencies() {
        // A null token removes every pending Runnable and message, so queued callbacks never run
        // after clearing. Bridge calls that arrive later stop at their own null checks. The
        // init-data flag keeps its current value.
        mMainHandler.removeCallbacksAndMessages(null);
        mWebViewManager = null;
        jsInitDataObservers.clear();
        mActivityContext = null;
    }

    /**
     * Deferred to the main looper, like the render callbacks.
     */
    @JavascriptInterface
    public void collectPendingEvents() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null)
                    return;

                mWebViewManager.collectPendingEvents();
            }
        });
    }

    /**
     * Returns an empty string when no manager is set.
     */
    @JavascriptInterface
    public String getDeviceData() {
        String json = "";
        if (mWebViewManager != null) {
            json = mWebViewManager.getDeviceData();
        }
        Logger.d(TAG, "getDeviceData() called with [ " + json + " ]");

        return json;
    }

    /**
     * Runs on the bridge thread and forwards the data only when the monitor is enabled.
     */
    @JavascriptInterface
    public void onMonitorDataRetrieved(String metricName, String metricType, String event) {
        if (mWebViewManager == null)
            return;

        if (mWebViewManager.isSdkMonitorEnabled()) {
            mWebViewManager.sendMonitorData(metricName, metricType, event);
        }
    }

    private void notifyClick(String url) {
        if (mWebViewManager == null) {
            return;
        }
        // Builds taboolaMobile.fireClickEvent("<url>") by plain string concatenation, putting the
        // URL between double quotes as given.
        String jsFormatString = "taboolaMobile.fireClickEvent(\"" + url + "\")";
        mWebViewManager.callJsFunction(jsFormatString);
    }

    // Removes every occurrence of the given query parameter from the url
    private String removeQueryParameter(String url, String paramName) {
        int queryStart = url.indexOf('?');
        int paramStart = url.indexOf("?" + paramName + "=", queryStart);
        if (paramStart == -1) {
            paramStart = url.indexOf("&" + paramName + "=", queryStart);
        }
        if (paramStart == -1) {
            return url;
        }
        int paramEnd = url.indexOf("&", paramStart + 1);
        if (paramEnd == -1) {
            paramEnd = url.indexOf("#", paramStart);
            if (paramEnd == -1) {
                paramEnd = url.length();
            }
        }
        return removeQueryParameter(url.replace(url.substring(paramStart, paramEnd), ""), paramName);
    }

    /**
     * Overload whose JS handler takes no argument.
     */
    private void addCallbackOnEvent(final String event, final String function) {
        addCallbackOnEvent(event, function, false);
    }

    /**
     * Posted so the registration reaches JS from the main looper. With withParam, the handler
     * forwards one argument named a, as in taboolaBridge.on("x",  function(a){ taboolaNative.y(a)
     * }); without it, both parameter lists are empty.
     */
    private void addCallbackOnEvent(final String event, final String function,
                                    final boolean withParam) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null) {
                    return;
                }
                String jsFormatString = String.format("taboolaBridge.on(\"%s\",  function(%s){ " +
                                "taboolaNative" + ".%s(%s) })",
                        event, withParam ? "a" : "", function, withParam ? "a" : "");
                Logger.d(TAG, "addCallbackOnEvent | jsRegisterString = " + jsFormatString);
                mWebViewManager.callJsFunction(jsFormatString);
            }
        });
    }
}
