/*
 * A WebView-based widget that loads a content page, either from a bundled HTML template or from an
 * online template URL, sizes itself to the height the page's script reports, and sends item clicks
 * to a listener, a Custom Tab or the system browser. Setters and XML attributes write the public
 * fields. fetchContent then reads them, hands extra properties to the TaboolaJs singleton and
 * loads the page. The singleton calls back through the render, resize and click listeners
 * registered here, which lead to the one-shot load dispatch, resizeWidget and onItemClick, and
 * load results are also broadcast in-process through LocalBroadcastManager. clearDependencies
 * undoes those registrations; it runs from onDestroy, on detach unless mShouldKeepDependencies is
 * set, or when a scroll-view parent detaches.
 */
package com.taboola.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taboola.android.api.TaboolaOnClickListener;
import com.taboola.android.global_components.advertisingid.AdvertisingIdInfo;
import com.taboola.android.global_components.configuration.ConfigManager;
import com.taboola.android.integration_verifier.IntegrationVerifier;
import com.taboola.android.integration_verifier.requests.VerificationRequest;
import com.taboola.android.integration_verifier.testing.TestIDs;
import com.taboola.android.integration_verifier.testing.tests.publisher_config.PublisherConfigParams_STD;
import com.taboola.android.js.OnRenderListener;
import com.taboola.android.js.OnResizeListener;
import com.taboola.android.js.TaboolaJs;
import com.taboola.android.listeners.MediationEventListener;
import com.taboola.android.listeners.TaboolaDetectAdEventsListener;
import com.taboola.android.listeners.TaboolaEventListener;
import com.taboola.android.listeners.TaboolaUpdateContentListener;
import com.taboola.android.listeners.TaboolaUserActionListener;
import com.taboola.android.utils.AssetUtil;
import com.taboola.android.utils.ExtraProperty;
import com.taboola.android.utils.IntegrationVerifierUtils;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.MonitorUtils;
import com.taboola.android.utils.OnClickHelper;
import com.taboola.android.utils.SdkDetailsHelper;
import com.taboola.android.utils.StringUtil;
import com.taboola.android.utils.TaboolaSerializable;
import com.taboola.android.utils.VisibilityUtil;
import com.taboola.android.utils.network.OptionalPageCommands;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Relies on TaboolaWebView for mIsOnline, mProgressBarEnabled, mEnableHorizontalScroll,
 * mShouldInterceptScroll and mScrollviewParent, which this class both reads and assigns. All
 * widget state sits in public fields shared with the anonymous listeners, posted runnables and the
 * nested attach listener below.
 */
@Keep
public class TaboolaWidget extends TaboolaWebView implements TaboolaInterfaceComponent {
    /**
     * Same value as the default of the int field mOrientation. Because of that, the first
     * calculateWidgetMaxHeight call always recomputes, and onOrientationChange writes this value
     * back to force a recompute.
     */
    public static final int ORIENTATION_UNDEFINED = 0;
    public static final String TAG = TaboolaWidget.class.getSimpleName();
    /**
     * Asset name read by AssetUtil in loadWebView; its content is a format string filled by
     * String.format with the page parameters.
     */
    public static final String HTML_TEMPLATE_FILE_NAME = "template.html";
    /**
     * Loaded by clearWebView; fetchContent treats a current URL equal to this as no page loaded.
     */
    public static final String ABOUT_BLANK_URL = "about:blank";
    /**
     * The only browser package bindCustomTabsService tries to bind; if binding fails,
     * mCustomTabsClient stays null and getSession returns null.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Stored in mInitialHeight when the widget had no layout params at its first fetchContent;
     * being negative, like MATCH_PARENT (-1) and WRAP_CONTENT (-2), it makes resizeWidget apply
     * the reported height.
     */
    public final static int INVALID_HEIGHT = -3;
    /**
     * Temporary height used until resizeWidget replaces it with the content height the page
     * reports.
     */
    public final static int DUMMY_HEIGHT = 2;
    /**
     * Static, so one value serves every widget instance; 0 means not yet known. While it is 0,
     * resizeWidget keeps postponing, and calculateWidgetMaxHeight leaves mWidgetMaxHeight
     * unchanged.
     */
    public static int sMaxWidgetSizeGpu = 0;


    /**
     * setDefValues gives these string fields their defaults, and most setters ignore null or empty
     * input, so a field can only return to its default through reset.
     */
    public String mMode;
    public String mWidgetStyle;
    public String mPageType;
    public String mPublisher;
    public String mUserId;
    /**
     * Null until setViewId runs; fetchContent fills it with the current time in milliseconds if it
     * is still null.
     */
    public String mViewID;
    public String mPageId;
    public String mPageUrl;
    public String mPlacement;
    public String mFramework;
    public String mTargetType;
    /**
     * Receives item clicks, when item clicks are enabled, and resize notifications;
     * setTaboolaEventListener also registers the click bridge with TaboolaJs.
     */
    public TaboolaEventListener mEventListener;
    /**
     * Loaded once per widget in initWidgetSettings. Per-placement values read from it take
     * precedence over values set in code; see initializeFeatures and setExtraProperties.
     */
    public ConfigManager mConfigManager;
    /**
     * When it reports limited ad tracking, initializeFeatures pushes a user_opt_out command for
     * the placement.
     */
    public AdvertisingIdInfo mAdvertisingIdInfo;
    /**
     * Detect ad events such as onTaboolaDidReceiveAd, onTaboolaDidFailAd
     */
    public TaboolaDetectAdEventsListener mTaboolaDetectAdEventsListener;
    /**
     * Detect web view events such as onAdFailedToLoad, onAdClicked
     */
    public MediationEventListener mMediationEventListener;
    /**
     * Name of the mediation platform.
     */
    @Nullable
    public String mMediatedVia;

    /**
     * Accumulates commands from pushCommands. Its command string becomes a format argument of the
     * offline template or the placementextra query parameter online, and its online flag is kept
     * in step with mIsOnline.
     */
    public OptionalPageCommands mOptionalPageCommands;
    /**
     * Handed whole to TaboolaJs on every fetchContent by initJsExtraProperties, so entries added
     * earlier, such as the fixed-height flag from setExtraProperties, stay in effect.
     */
    public HashMap<String, String> mWebViewExtraProperties;
    /**
     * Assigned only when IntegrationVerifier is enabled at construction; otherwise it stays null.
     */
    public IntegrationVerifier integrationVerifier;

    /**
     * The client is set by the service connection callback, the session is created lazily by
     * getSession, and unbindCustomTabsService resets all three together.
     */
    public CustomTabsClient mCustomTabsClient = null;
    public CustomTabsSession mCustomTabsSession = null;
    public CustomTabsServiceConnection mCustomTabsServiceConnection = null;

    /**
     * Added to the scroll-view parent in onAttachedToWindow; its detach callback clears this
     * widget's dependencies.
     */
    public OnAttachStateChangeListenerImpl mOnAttachStateChangeListener;
    /**
     * Used only by startInvalidationOnScrollEvents, which runs after render on KitKat and older;
     * the listener object is created once and reused across calls.
     */
    public OnScrollChangedListenerImpl mScrollChangedListenerImpl;
    public ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Created lazily with the no-argument Handler constructor, so it posts to the looper of the
     * thread that first calls startInvalidationOnScrollEvents.
     */
    public Handler mInvalidationHandler;

    /**
     * The pending retry from scheduleResizeWidget. resizeWidget and scheduleResizeWidget remove it
     * first, so only the latest requested height is retried.
     */
    public Runnable mRedoResizeForGpu;
    /**
     * Grows by one action/data map per setAction call and is serialized to the initActions extra
     * property on each fetchContent.
     */
    public List<Map> mPassedActionList;

    /**
     * One-shot guard: the first of success or failure is dispatched and later ones are dropped
     * until fetchContent or loadWebView resets it before a new load.
     */
    public boolean mHasDispatchedLoadEvent = false;
    public boolean mShouldAllowNonOrganicClickOverride = false;
    /**
     * When true, onDetachedFromWindow skips clearDependencies. Set from config, from
     * setExtraProperties or when a scroll-view parent listener is attached; clearDependencies
     * resets it.
     */
    public boolean mShouldKeepDependencies = false;
    public boolean mIsItemClickEnabled;
    public boolean mIsScrollEnabled;
    public String mProgressBarColor;
    /**
     * Last configuration orientation seen; calculateWidgetMaxHeight recomputes the limits only
     * when this differs from the current one.
     */
    public int mOrientation;
    public boolean mIsAutoResizeHeight;
    public boolean mForceHeightMode;
    /**
     * Upper bound on the widget height in resizeWidget and onMeasure. It is the smaller of the GPU
     * limit and twice the display height once the GPU limit is known, the screen height before
     * that, and 500 if updateMaxGPUSize throws.
     */
    public int mWidgetMaxHeight;
    /**
     * Display height after updateMaxGPUSize, but twice the display height after
     * calculateWidgetMaxHeight; onMeasure uses it when mWidgetMaxHeight is not positive.
     */
    public int mScreenMaxHeight;
    /**
     * Null until the first fetchContent captures the layout height, for example 600, -1, -2 or
     * INVALID_HEIGHT; resizeWidget reads it unboxed, so resizing expects a prior fetchContent.
     */
    public Integer mInitialHeight;
    /**
     * Enables the height clamp in onMeasure; true by default and replaceable through the
     * fixed-height extra property.
     */
    public boolean mShouldForceHeight;
    /**
     * Set when a Custom Tab opens and cleared when the window becomes visible again; while set,
     * openChromeTab ignores further clicks.
     */
    public boolean isChromeTabLaunched = false;
    /**
     * Chooses between a Custom Tab and the system browser, and whether the browser intent needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public boolean isContextActivity = false;
    public boolean isCustomTabsSupported = false;
    /**
     * When true, resizeWidget compares the new height against the drawing cache limit and
     * refetches once without a hardware layer.
     */
    public boolean shouldCheckCacheSize = false;
    /**
     * -1 means unset; loadWebViewOnline appends the pduration parameter only for other values, and
     * setProgressBarDuration rejects negatives.
     */
    public float mProgressBarDuration = -1;
    /**
     * Debounce flag for scroll-driven invalidation; the short delayed runnable clears it.
     */
    public boolean shouldIgnoreScrollEvents = false;
    /**
     * Parameters reported to the SDK monitor; setExtraProperties also copies every extra property
     * key here.
     */
    public HashMap<String, String> mFetchContentParams = new HashMap<>();


    /**
     * The code-only path: defaults and WebView setup, without XML attributes.
     */
    public TaboolaWidget(Context context) {
        super(context);
        initWidgetSettings();
    }

    public TaboolaWidget(Context context, AttributeSet attrs) {
        // initWidgetSettings must run before parseXmlAttributes, because the setters it triggers
        // use mConfigManager and it applies defaults that the XML values then override.
        super(context, attrs);
        initWidgetSettings();
        parseXmlAttributes(context, attrs);
        Logger.d(TAG, "initialized basic components");
    }

    public TaboolaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidgetSettings();
        parseXmlAttributes(context, attrs);
        Logger.d(TAG, "initialized basic components");
    }

    /**
     * Runs on every attach and replaces any previous connection object; binding errors are only
     * logged, which leaves Custom Tabs without a warmed-up client.
     */
    private void bindCustomTabsService() {
        try {
            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    // warmup(0) starts the browser process in the background as soon as the
                    // service connects, so a later tab opens faster.
                    mCustomTabsClient = customTabsClient;
                    if (mCustomTabsClient != null) {
                        mCustomTabsClient.warmup(0);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mCustomTabsClient = null;
                }
            };
            CustomTabsClient.bindCustomTabsService(getContext(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        } catch (Exception e) {
            Logger.e(TAG, "bindCustomTabsService :: failed bind custom tab service : " + e.toString());
        }
    }

    /**
     * Example: display height 1920 gives mScreenMaxHeight 3840; with a GPU limit of 4096,
     * mWidgetMaxHeight becomes 3840, and with 2048 it becomes 2048. With no GPU limit yet, only
     * mScreenMaxHeight changes.
     */
    private void calculateWidgetMaxHeight() {
        int orientation = this.getResources().getConfiguration().orientation;
        if (mOrientation != orientation) {
            mOrientation = orientation;
            mScreenMaxHeight = SdkDetailsHelper.getDisplayHeight(getContext()) * 2;
            Logger.d(TAG, "calculateWidgetMaxHeight() called, mScreenMaxHeight = [" + mScreenMaxHeight + "]");
            if (sMaxWidgetSizeGpu > 0) {
                mWidgetMaxHeight = Math.min(sMaxWidgetSizeGpu, mScreenMaxHeight);
                Logger.d(TAG, "calculateWidgetMaxHeight() called, mWidgetMaxHeight = [" + mWidgetMaxHeight + "]");
            }
        }
    }

    /**
     * Clears and drops the scroll listener wrapper; startInvalidationOnScrollEvents creates a new
     * one if needed.
     */
    private void clearScrollChangeListener() {
        if (mScrollChangedListenerImpl != null) {
            mScrollChangedListenerImpl.clear();
            mScrollChangedListenerImpl = null;
        }
    }

    private void clearWebView() {
        // After this, getUrl reports about:blank, so the next fetchContent takes the full load
        // path instead of reload.
        loadUrl(ABOUT_BLANK_URL);
        clearHistory();
    }

    @Override
    public void clearDependencies() {
        // The order matters: each listener is detached from its owner before the field holding it
        // is nulled, otherwise the owner would keep calling into this widget.
        super.clearDependencies();
        mShouldKeepDependencies = false;
        if (mOnAttachStateChangeListener != null) {
            if (mScrollviewParent != null) {
                mScrollviewParent.removeOnAttachStateChangeListener(mOnAttachStateChangeListener);
            }
            mOnAttachStateChangeListener.clear();
            mOnAttachStateChangeListener = null;
        }

        if (mScrollChangedListenerImpl != null) {
            // Must run before clearScrollChangeListener, which nulls the wrapper that holds the
            // registration.
            mScrollChangedListenerImpl.removeListener(mOnScrollChangedListener);
        }
        clearScrollChangeListener();
        // Unregistering from TaboolaJs stops render, resize and click callbacks for this WebView.
        TaboolaJs.getInstance().unregisterWebView(this);
        TaboolaJs.getInstance().setOnClickListener(this, null);
        TaboolaJs.getInstance().setTaboolaUserActionListener(null);

        if (IntegrationVerifier.isEnabled()) {
            // Uses the same integration type, 1, that fetchContent passes when it tracks its
            // calls.
            integrationVerifier.getTestsManager().getMethodCallOrderTracker().clearTrackedMethods(1);
            integrationVerifier.clearStatusReport();
        }

        // Nulling the publisher listeners means a late dispatch or click reaches no callbacks,
        // though the broadcast still goes out.
        mEventListener = null;
        mTaboolaDetectAdEventsListener = null;
        mMediationEventListener = null;

        updateContent(null);
    }

    /**
     * Reports a failure once per load to the ad-events listener, the mediation listener and a
     * local broadcast that carries the reason as its value.
     */
    private void dispatchLoadFailed(String reason) {
        if (!mHasDispatchedLoadEvent) {
            mHasDispatchedLoadEvent = true;

            if (mTaboolaDetectAdEventsListener != null) {
                mTaboolaDetectAdEventsListener.onTaboolaDidFailAd(reason);
            }

            if( mMediationEventListener != null) {
                mMediationEventListener.onAdFailedToLoad(reason);
            }

            postGlobalNotification("TABOOLA_DID_FAIL_AD", this, reason);
        }
    }

    /**
     * The success counterpart of dispatchLoadFailed, guarded by the same one-shot flag, so a
     * failure that already fired blocks it.
     */
    private void dispatchLoadSuccessful() {
        if (!mHasDispatchedLoadEvent) {
            mHasDispatchedLoadEvent = true;

            if (mTaboolaDetectAdEventsListener != null) {
                mTaboolaDetectAdEventsListener.onTaboolaDidReceiveAd(this);
            }

            if( mMediationEventListener != null) {
                mMediationEventListener.onAdLoaded();
            }
            postGlobalNotification("TABOOLA_DID_RECEIVE_AD", this, null);
        }
    }

    public TaboolaWidget fetchContent() {

        // If the placement is switched off remotely, the load is failed with reason INTERNAL_1 and
        // nothing is loaded.
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(getPlacement())) {
            dispatchLoadFailed("INTERNAL_1");
            Logger.e(TAG, "fetchContent | INTERNAL_1");
            return this;
        }

        // Captured only once per widget. Example: wrap_content (-2) stores -2 and sets the height
        // to 2; no params stores -3 and installs MATCH_PARENT x 2.
        if (mInitialHeight == null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            boolean hasParams = params != null;
            mInitialHeight = hasParams ? params.height : INVALID_HEIGHT;
            if (mInitialHeight < 0) {
                if (hasParams) {
                    // Change height from WRAP_CONTENT to SOME_REAL_HEIGHT so we can fully measure the webview, otherwise we will get incorrect calculation
                    params.height = DUMMY_HEIGHT;
                } else {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DUMMY_HEIGHT);
                }
                setLayoutParams(params);
            }
        }

        // If the SDK monitor is enabled - provide the relevant layout params
        if (TaboolaJs.getInstance().isSdkMonitorEnabled()) {
            Point monitorSize = TaboolaJs.getInstance().getWidgetMonitorSize();
            if (monitorSize != null) {
                int height = monitorSize.y;
                int width = monitorSize.x;
                ViewGroup.LayoutParams params = getLayoutParams();
                if (null != params) {
                    params.height = height;
                    params.width = width;
                } else {
                    params = new ViewGroup.LayoutParams(width, height);
                }
                setLayoutParams(params);
            }
        }

        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier.getTestsManager().getMethodCallOrderTracker().rememberNonInitApiMethodCall(1, "fetchContent");

            Bundle extras = new Bundle();
            extras.putSerializable("crawlingUrlTest_key_crawling_url", mPageUrl);
            extras.putInt("integration_verifier_key_integrationType", 1);
            integrationVerifier.verify(new VerificationRequest(getContext(), extras, new TestIDs(8)));
        }

        // double check we have unique ID as required. if Publisher did not provide it - it is null
        if (mViewID == null) setViewId(null);

        Logger.d(TAG, "publisher[" + mPublisher + "] mode[" + mMode + "] placement[" + mPlacement +
                "] pageType[" + mPageType + "] pageUrl[" + mPageUrl + "] viewID[" + mViewID + "]");

        // Pushes extra properties to TaboolaJs before loading, so the page sees them when it
        // initializes.
        initJsExtraProperties();

        // If Integration Tests are enabled - execute them
        if (IntegrationVerifier.isEnabled()) {
            verifyConfigParams();
        }

        notifyFetchContent();
        // If we are already using online template, we can use the WebView's reload() method
        String currentUrl = getUrl();
        // about:blank counts as no page, so after clearWebView or reset the widget reloads from
        // scratch.
        if (TextUtils.equals(ABOUT_BLANK_URL, currentUrl)) {
            currentUrl = null;
        }
        // reload() reuses the URL built by the previous loadWebViewOnline call and does not check
        // hasMinimalAttributes.
        if (mIsOnline && !TextUtils.isEmpty(currentUrl)) {
            mHasDispatchedLoadEvent = false;
            reload();
        } else if (hasMinimalAttributes()) {
            clearWebView();
            mHasDispatchedLoadEvent = false;
            loadWebView();
        } else {
            Logger.e(TAG, "Required parameters are not set");
            dispatchLoadFailed("Required parameters are not set");
        }

        return this;
    }

    /**
     * Returns null while no client is bound, and CustomTabsIntent.Builder accepts a null session;
     * a session is created once and reused until the client goes away.
     */
    private CustomTabsSession getSession() {
        if (null == mCustomTabsClient) {
            mCustomTabsSession = null;
        } else if (null == mCustomTabsSession) {
            mCustomTabsSession = mCustomTabsClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    private boolean hasMinimalAttributes() {
        return !TextUtils.isEmpty(mPublisher) &&
                !TextUtils.isEmpty(mMode) &&
                !TextUtils.isEmpty(mPlacement) &&
                !TextUtils.isEmpty(mPageUrl) &&
                !TextUtils.isEmpty(mPageType);
    }

    /**
     * Rebuilt on each fetchContent. mediatedVia may be stored as null, and the boolean values are
     * passed as "true" or "false" strings.
     */
    private void initJsExtraProperties() {
        mWebViewExtraProperties.put("isUsedInTaboolaWidget", "true");
        mWebViewExtraProperties.put("mediatedVia", mMediatedVia);
        mWebViewExtraProperties.put("allowNonOrganicClickOverride", mShouldAllowNonOrganicClickOverride ? "true" : "false");

        if (mEnableHorizontalScroll) {
            mWebViewExtraProperties.put("enableHorizontalScroll", "true");
        }

        // pass predefined actions to webView
        try {
            if (mPassedActionList != null) {
                // Each map becomes a JSON object; for example setAction(3, "abc") contributes an
                // object with action "3" and data "abc" to the array.
                JSONArray jsonArray = new JSONArray(mPassedActionList);
                mWebViewExtraProperties.put("initActions", jsonArray.toString());
            }
        } catch (Exception e) {
            Logger.e(TAG, "unable to pass actions", e);
        }
        TaboolaJs.getInstance().setExtraProperties(this, mWebViewExtraProperties, getPlacement());
    }

    private void stopInvalidationOnScrollEvents() {
    }

    /**
     * Debounces scroll events: the first event after idle sets the flag and posts an invalidate
     * after 500 ms, which also re-arms, and another after 5000 ms; events in between are ignored.
     */
    private void startInvalidationOnScrollEvents() {
        if (mInvalidationHandler == null) {
            mInvalidationHandler = new Handler();
        }
        final Runnable shortScrollRunnable = new Runnable() {
            @Override
            public void run() {
                shouldIgnoreScrollEvents = false;
                invalidateWebView();
            }
        };
        final Runnable longScrollRunnable = new Runnable() {
            @Override
            public void run() {
                invalidateWebView();
            }
        };
        if (mScrollChangedListenerImpl == null) {
            mScrollChangedListenerImpl = new OnScrollChangedListenerImpl(this);
        } else {
            // Removing before re-adding keeps a repeated call from registering the same listener
            // twice.
            mScrollChangedListenerImpl.removeListener(mOnScrollChangedListener);
        }

        if (mOnScrollChangedListener == null) {
            // Built only on the first call, so it keeps posting the runnables created by that
            // call.
            mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (!shouldIgnoreScrollEvents) {
                        shouldIgnoreScrollEvents = true;
                        if (mInvalidationHandler != null) {
                            mInvalidationHandler.postDelayed(shortScrollRunnable, 500);
                            mInvalidationHandler.postDelayed(longScrollRunnable, 5000);
                        }
                    }
                }
            };
        }

        mScrollChangedListenerImpl.addListener(mOnScrollChangedListener);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initTaboolaJS() {
        // Enabling all the needed permissions for Taboola's JS
        Context context = getContext();
        // The application context is passed so the singleton does not hold on to an Activity.
        TaboolaJs.getInstance().init(context.getApplicationContext(), true);
        CookieManager.getInstance().setAcceptCookie(true);
        updateScrollBehaviour();
        TaboolaJs.getInstance().registerWebView(this, new OnRenderListener() {
            @Override
            public void onRenderSuccessful(WebView webView, String message, int height) {
                // On KitKat and older, the widget is also invalidated on scroll and again 3000 ms
                // after render.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    startInvalidationOnScrollEvents();
                    // Invalidate again after 3000 ms so the new height is applied
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invalidateWebView();
                        }
                    }, 3000);
                }
                Logger.d(TAG, "onRenderSuccessful: " + message);
                dispatchLoadSuccessful();
            }

            @Override
            public void onRenderFailed(WebView webView, String message, String reason) {
                Logger.e(TAG,"onRenderFailed: " + message + " " + reason);
                dispatchLoadFailed(reason);
            }
        });

        TaboolaJs.getInstance().setOnResizeListener(this, new OnResizeListener() {

            @Override
            public void onOrientationChange(WebView webView, int heightPixels) {
                // Heights from the page are in CSS pixels and are converted to device pixels
                // before sizing the view.
                heightPixels = VisibilityUtil.convertCssPixelToPixel(heightPixels);
                TaboolaWidget.this.onOrientationChange(heightPixels);
            }

            @Override
            public void onResize(WebView webView, String placement, int heightPixels) {
                heightPixels = VisibilityUtil.convertCssPixelToPixel(heightPixels);
                resizeWidget(heightPixels);
            }
        });
    }

    /**
     * Order matters: setDefValues runs before mOptionalPageCommands is created from the inherited
     * mIsOnline, and the WebView clients are installed before initTaboolaJS registers the view.
     */
    private void initWidgetSettings() {
        mWebViewExtraProperties = new HashMap<>();
        mConfigManager = Taboola.getTaboolaImpl().loadAndGetConfigManager();
        mAdvertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier = Taboola.getTaboolaImpl().getIntegrationVerifier();
        }
        Context context = getContext();
        isContextActivity = context instanceof Activity;
        isCustomTabsSupported = OnClickHelper.areChromeCustomTabsSupported(context);
        if (!isContextActivity) {
            Logger.w(TAG, "Widget should be created using Activity context if possible");
        }

        TaboolaJs.getInstance().setLogLevel(Logger.getLogLevel());

        updateMaxGPUSize();
        setDefValues();

        mOptionalPageCommands = new OptionalPageCommands(mIsOnline);

        setSaveEnabled(true);
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setUseWideViewPort(true);
        setWebViewClient(getWebViewClient());
        setWebChromeClient(getWebChromeClient());
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        setLayerType(View.LAYER_TYPE_NONE, null);

        // Remote debugging is turned on when the log level is DEBUG or more verbose (VERBOSE is
        // the lower number).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Logger.getLogLevel() <= Log.DEBUG)
            WebView.setWebContentsDebuggingEnabled(true);

        Logger.d(TAG, "initWebView :: initialized WebView");
        initTaboolaJS();
    }

    /**
     * Reads each flag from the placement's config, using the current field as the default, so
     * config values win over values set earlier in code; empty placements are skipped.
     */
    private void initializeFeatures(String placement) {
        if (!TextUtils.isEmpty(placement)) {
            mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue(placement, "allowNonOrganicClickOverride", mShouldAllowNonOrganicClickOverride);
            mIsOnline = mConfigManager.getConfigValue(placement, "useOnlineTemplate", mIsOnline);
            mShouldKeepDependencies = mConfigManager.getConfigValue(placement, "keepDependencies", mShouldKeepDependencies);
            mEnableHorizontalScroll = mConfigManager.getConfigValue(placement, "enableHorizontalScroll", mEnableHorizontalScroll);

            // use advertising id to opt out user locally
            if (null != mAdvertisingIdInfo && mAdvertisingIdInfo.isLimitedAdTrackingEnabled()) {
                HashMap<String, String> commands = new HashMap<>(1);
                commands.put("user_opt_out", "true");
                pushCommands(commands);
            }
        }
    }

    /**
     * Assumes 4 bytes per pixel. Example: 1080 px wide by 3000 px high needs 12,960,000 bytes,
     * compared with the scaled maximum drawing cache size.
     */
    private boolean isCacheTooSmall(int viewHeight) {
        boolean isTooSmall = false;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            long requiredCache = metrics.widthPixels * viewHeight * 4;
            long maximumCache = ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
            isTooSmall = requiredCache > maximumCache;
        }
        return isTooSmall;
    }

    private void loadWebView() {
        mOptionalPageCommands.setOnlineTemplate(mIsOnline);
        if (mIsOnline) {
            loadWebViewOnline();
        } else {
            String commandString = this.mOptionalPageCommands.getCommandString();
            // The template is a format string, so its placeholders must match these twelve
            // arguments in order; the publisher is used twice.
            String htmlData = AssetUtil.getHtmlTemplateFileContent(getContext(), HTML_TEMPLATE_FILE_NAME);
            htmlData = String.format(htmlData, mPublisher, mWidgetStyle, commandString, mPageType, mPageId, mPageUrl, mMode, mPlacement,
                    mFramework, mTargetType, mPublisher, mViewID);
            Logger.d(TAG, "loadWebView html:\n" + htmlData);
            mHasDispatchedLoadEvent = false;
            // loadDataWithBaseURL gives the inline HTML an https base URL for resolving its
            // relative references.
            loadDataWithBaseURL("https://cdn.cyratra.com/mobile-sdk/init/", htmlData, "text/html", "utf-8", null);
        }
    }

    private void loadWebViewOnline() {
        // The viewID and every parameter after it, including the progress bar ones appended below,
        // sit after '#' in the URL fragment, and viewID is the only value not URI-encoded.
        String commandString = this.mOptionalPageCommands.getCommandString();
        String template = null;
        try {
            mHasDispatchedLoadEvent = false; // will be set in onRenderSuccessful/Failed callbacks
            template = "https://cdn.cyratra.com/shared/templateJS.html?" +
                    "pageType=" + Uri.encode(this.mPageType) +
                    "&pageId=" + Uri.encode(this.mPageId) +
                    "&publisher=" + Uri.encode(this.mPublisher) +
                    "&DIV_ID=taboola" +
                    "&targetType=" + Uri.encode(this.mTargetType) +
                    "&placementextra=" + Uri.encode(commandString) +
                    "&styleRules=" + Uri.encode(this.mWidgetStyle) +
                    "#viewID=" + this.mViewID +
                    "&pageUrl=" + Uri.encode(this.mPageUrl) +
                    "&placement=" + Uri.encode(this.mPlacement) +
                    "&mode=" + Uri.encode(this.mMode);

            // Progress bar parameters are added only when the bar is enabled: the color when one
            // was set, the duration when it is not -1.
            if (mProgressBarEnabled) {
                if (!TextUtils.isEmpty(mProgressBarColor)) {
                    template += ("&pcolor=" + Uri.encode(mProgressBarColor));
                }
                if (mProgressBarDuration != -1) {
                    template += ("&pduration=" + mProgressBarDuration);
                }
            }

            loadUrl(template);
        } catch (Exception e) {
            Log.e(TAG, "loadWebView failed " + e.toString(), e);
        }
    }

    /**
     * Sends a snapshot of the widget's configuration and layout to the SDK monitor; it does
     * nothing when the monitor is off.
     */
    private void notifyFetchContent() {
        if (TaboolaJs.getInstance().isSdkMonitorEnabled()) {
            mFetchContentParams.put("publisher", mPublisher);
            mFetchContentParams.put("mode", mMode);
            mFetchContentParams.put("placement", mPlacement);
            mFetchContentParams.put("pageType", mPageType);
            mFetchContentParams.put("targetType", mTargetType);
            mFetchContentParams.put("pageId", mPageId);
            mFetchContentParams.put("pageUrl", mPageUrl);
            mFetchContentParams.put("viewID", mViewID);
            mFetchContentParams.put("framework", mFramework);
            // The commands are reported through their toString form, not the command string used
            // for loading.
            mFetchContentParams.put("commandsString", mOptionalPageCommands.toString());
            mFetchContentParams.put("customTabsSupported", String.valueOf(isCustomTabsSupported));
            mFetchContentParams.put("progressBarColor", mProgressBarColor);
            mFetchContentParams.put("progressBarEnabled", String.valueOf(mProgressBarEnabled));
            if (mScrollviewParent != null) {
                mFetchContentParams.put("scrollviewParent", mScrollviewParent.getClass().getSimpleName());
            }
            mFetchContentParams.put("shouldInterceptScroll", String.valueOf(mShouldInterceptScroll));
            mFetchContentParams.put("enableHorizontalScroll", String.valueOf(mEnableHorizontalScroll));
            mFetchContentParams.put("isAutoResizeHeight", String.valueOf(mIsAutoResizeHeight));
            mFetchContentParams.put("maxScreenHeight", String.valueOf(mScreenMaxHeight));
            mFetchContentParams.put("maxWidgetSizeGpu", String.valueOf(sMaxWidgetSizeGpu));
            mFetchContentParams.put("isScrollEnabled", String.valueOf(mIsScrollEnabled));
            if (getLayoutParams() != null) {
                ViewGroup.LayoutParams params = getLayoutParams();
                String layoutParams = params.getClass().getCanonicalName() + "= { width=" + MonitorUtils.sizeToString(params.width) +
                        ", height=" + MonitorUtils.sizeToString(params.height) + " }";
                mFetchContentParams.put("layoutParams", layoutParams);
            }

            if (mUserId != null) {
                mFetchContentParams.put("unified_id", mUserId);
            }

            TaboolaJs.getInstance().sendFetchContentParamsToMonitor(this, mPlacement, mFetchContentParams);
        }
    }

    /**
     * Handles a click on an item of the widget.
     *
     * @param clickUrl  url as String user clicked on in a widget
     * @param isOrganic is widget organic or not (native or not)
     * @return the listener's result, or true if no listener handles the click
     */
    private boolean onItemClick(String clickUrl, boolean isOrganic) {
        // Notifies the mediation listener and sends a broadcast on every click, before deciding
        // whether the publisher listener handles it.
        Logger.d(TAG, "onItemClick() inner called with: clickUrl = [" + clickUrl + "], isOrganic = [" + isOrganic + "]");
        if (mMediationEventListener != null){
            mMediationEventListener.onAdClicked();
        }
        boolean isHandled = true;
        postGlobalNotification("TABOOLA_ITEM_DID_CLICK", this, null);
        if (isItemClickEnabled() && getTaboolaEventListener() != null) {
            Logger.d(TAG, "onItemClick() passed to listener with: clickUrl = [" + clickUrl + "], isOrganic = [" + isOrganic + "]");
            isHandled = getTaboolaEventListener().taboolaViewItemClickHandler(clickUrl, isOrganic);
        }

        return isHandled;
    }

    /**
     * The flag blocks repeated opens until onWindowVisibilityChanged sees the window visible again
     * and reports the tab as closed.
     */
    private void openChromeTab(String clickUrl) {
        if (isChromeTabLaunched) {
            return;
        }
        if (mMediationEventListener != null){
            mMediationEventListener.onAdOpened();
        }
        Logger.d(TAG, "openChromeTab :: opening ad in a ChromeTab");
        isChromeTabLaunched = true;
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(getSession())
                .build();
        customTabsIntent.launchUrl(getContext(), Uri.parse(clickUrl));
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, otherwise
     * Android throws.
     */
    private void openNativeBrowser(String clickUrl) {
        if (mMediationEventListener != null){
            mMediationEventListener.onAdLeftApplication();
        }
        Logger.d(TAG, "openNativeBrowser :: opening add");
        Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        if (!isContextActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.d(TAG, "Widget is not using Activity context, so browser will be opened with Intent.FLAG_ACTIVITY_NEW_TASK flag");
        }
        context.startActivity(intent);
    }

    /**
     * A Custom Tab needs both browser support and an Activity context; launch failures are logged,
     * not thrown.
     */
    private void openUrlInTabsOrBrowser(String clickUrl) {
        try {
            if (isCustomTabsSupported && isContextActivity) {
                openChromeTab(clickUrl);
            } else {
                openNativeBrowser(clickUrl);
            }
        } catch (Exception e) {
            Logger.e(TAG, "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }

    private void parseXmlAttributes(Context context, AttributeSet attrs) {
        // The camelCase and snake_case spellings of three flags are both read; the snake_case one
        // is read second and wins when both are present, and when it is absent the first value
        // becomes its default.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TaboolaWidget, 0, 0);
        // Read boolean/float parameters
        setAutoResizeHeight(attributes.getBoolean(R.styleable.TaboolaWidget_autoResizeHeight, mIsAutoResizeHeight));
        setScrollEnabled(attributes.getBoolean(R.styleable.TaboolaWidget_scrollEnabled, mIsScrollEnabled));
        setProgressBarEnabled(attributes.getBoolean(R.styleable.TaboolaWidget_progressBarEnabled, mProgressBarEnabled));
        // WHITE is both the default and the value setProgressBarColor ignores, so an unset or
        // explicitly white color leaves mProgressBarColor null.
        setProgressBarColor(attributes.getColor(R.styleable.TaboolaWidget_progressBarColor, Color.WHITE));
        setProgressBarDuration(attributes.getFloat(R.styleable.TaboolaWidget_progressBarDuration, mProgressBarDuration));
        setItemClickEnabled(attributes.getBoolean(R.styleable.TaboolaWidget_itemClickEnabled, mIsItemClickEnabled));
        setAutoResizeHeight(attributes.getBoolean(R.styleable.TaboolaWidget_auto_resize_height, mIsAutoResizeHeight));
        setScrollEnabled(attributes.getBoolean(R.styleable.TaboolaWidget_scroll_enabled, mIsScrollEnabled));
        setItemClickEnabled(attributes.getBoolean(R.styleable.TaboolaWidget_item_click_enabled, mIsItemClickEnabled));

        String publisher = attributes.getString(R.styleable.TaboolaWidget_tb_publisher);
        String mode = attributes.getString(R.styleable.TaboolaWidget_tb_mode);
        String placement = attributes.getString(R.styleable.TaboolaWidget_tb_placement);
        String pageType = attributes.getString(R.styleable.TaboolaWidget_tb_page_type);
        String targetType = attributes.getString(R.styleable.TaboolaWidget_tb_target_type);
        String pageUrl = attributes.getString(R.styleable.TaboolaWidget_tb_url);

        // Only attributes present in XML are applied. setPublisher runs before setPlacement, so
        // the publisher's remote config is requested before the placement's values are read.
        if (publisher != null) {
            setPublisher(publisher);
        }
        if (mode != null) {
            setMode(mode);
        }
        if (placement != null) {
            setPlacement(placement);
        }
        if (pageType != null) {
            setPageType(pageType);
        }
        if (targetType != null) {
            setTargetType(targetType);
        }
        if (pageUrl != null) {
            setPageUrl(pageUrl);
        }

        // The TypedArray must be recycled after use so the framework can reuse it.
        attributes.recycle();
    }

    /**
     * The value's type must match the message: an Integer for a resize and a String for a failure;
     * other messages ignore it.
     */
    private void postGlobalNotification(String messageType, TaboolaWidget sender, @Nullable Object value) {
        Intent intent = new Intent("com.taboola.android.GLOBAL_NOTIFICATIONS_KEY");
        intent.putExtra("GLOBAL_NOTIFICATIONS_MESSAGES_KEY", messageType);
        TaboolaSerializable taboolaSerializable = new TaboolaSerializable();
        taboolaSerializable.setTaboolaWidget(sender);
        intent.putExtra("GLOBAL_NOTIFICATIONS_WIDGET_KEY", taboolaSerializable);

        switch (messageType) {
            case "TABOOLA_VIEW_RESIZED":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", ((Integer) value).intValue());
                break;
            case "TABOOLA_DID_FAIL_AD":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (String) value);
                break;
            default:
                break;
        }

        // LocalBroadcastManager delivers only to receivers within this app process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        Logger.d(TAG, "post global notification " + messageType);
    }

    private void resizeWidget(final int heightPixels) {
        Logger.d(TAG, "resizeWidget(" + heightPixels + ")");
        // While the GPU limit is unknown, the request is retried every 500 ms through
        // scheduleResizeWidget.
        if (sMaxWidgetSizeGpu == 0) {
            Logger.d(TAG, "resizeWidget: postponing resizing until max widget size is resolved");
            scheduleResizeWidget(heightPixels);
            return;
        }
        removeCallbacks(mRedoResizeForGpu);
        ViewGroup.LayoutParams params = getLayoutParams();

        boolean performForceHeight = false;
        Integer initialHeight;
        // A negative initial height such as wrap_content forces the reported height. Otherwise the
        // cap is the current layout height, for example 600, with heightPixels 1500, gives
        // maxHeight 600 and enables scrolling.
        if (mInitialHeight < 0) {
            initialHeight = mInitialHeight;
            performForceHeight = true;
        } else {
            initialHeight = params != null ? Integer.valueOf(params.height) : null;
        }
        // Example: initial height -2 and mWidgetMaxHeight 3840 give maxHeight 3840; a report of
        // 1500 then sets the height to 1500 and notifies listeners.
        int maxHeight = (initialHeight != null && initialHeight > 0) ? Math.min(initialHeight, mWidgetMaxHeight) : mWidgetMaxHeight;
        int newHeight = heightPixels;

        // do not allow the webview to override "force height" mode - if the content is higher than the max height, make it scrollable
        if (newHeight > maxHeight) {
            setScrollEnabled(true);
            newHeight = maxHeight;
            performForceHeight = true;
        }

        if (performForceHeight || isAutoResizeHeight()) {
            // Skips the update, the broadcast and the listener call when the height is unchanged;
            // missing params compare against 0.
            if (newHeight == (params != null ? params.height : 0)) {
                Log.d(TAG, String.format("resizeWidget() for placement \"%s\" is same height as before: %d", StringUtil.getSafeString(getPlacement()), newHeight));
                return;
            } else {
                Logger.d(TAG, "resized widget height to " + newHeight + " px, " +
                        "was before " + (params != null ? params.height : "no param"));
            }

            if (params != null) {
                params.height = newHeight;
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
            }
            setLayoutParams(params);

            postGlobalNotification("TABOOLA_VIEW_RESIZED", this, newHeight);

            if (getTaboolaEventListener() != null) {
                getTaboolaEventListener().taboolaViewResizeHandler(this, newHeight);
            }
        }

        // Falls back to no hardware layer and refetches once, because the flag is cleared before
        // fetchContent runs.
        if (shouldCheckCacheSize && isCacheTooSmall(newHeight)) {
            // Remove the layer so WebView won't create a cache which is too big
            setLayerType(View.LAYER_TYPE_NONE, null);

            shouldCheckCacheSize = false;
            // Call fetch content again, this time without the cache
            fetchContent();
        }
    }

    /**
     * Replaces any earlier pending retry, so only the latest height is applied once the GPU limit
     * arrives.
     */
    private void scheduleResizeWidget(final int heightPixels) {
        removeCallbacks(mRedoResizeForGpu);
        mRedoResizeForGpu = new Runnable() {
            @Override
            public void run() {
                resizeWidget(heightPixels);
            }
        };
        postDelayed(mRedoResizeForGpu, 500);
    }

    /**
     * Used by the constructors and by reset; it leaves mViewID, listeners, pushed commands and
     * mInitialHeight untouched.
     */
    private void setDefValues() {
        mPublisher = "";
        mMode = "";
        mPlacement = "";
        mPageType = "";
        mTargetType = "mix";
        mPageId = "auto";
        mPageUrl = "";
        mWidgetStyle = "";
        mFramework = "mobile-sdk";
        mIsScrollEnabled = false;
        mIsItemClickEnabled = true;
        mIsAutoResizeHeight = true;
        mShouldForceHeight = true;
        Logger.d(TAG, "setDefValues :: initialize fields with default values");
    }

    /**
     * Resets the client and session with the connection, so getSession returns null until the next
     * attach binds again.
     */
    private void unbindCustomTabsService() {
        if (mCustomTabsServiceConnection == null) {
            return;
        }
        try {
            getContext().unbindService(mCustomTabsServiceConnection);
        } catch (Exception e) {
            Logger.e(TAG, "unbindCustomTabsService :: failed to unbind custom tab service : " + e.toString());
        }
        mCustomTabsServiceConnection = null;
        mCustomTabsSession = null;
        mCustomTabsClient = null;
    }

    /**
     * Connects TaboolaJs click callbacks to onItemClick; their placement and item ID are only
     * logged.
     */
    private void updateClickListener() {
        TaboolaJs.getInstance().setOnClickListener(this, new TaboolaOnClickListener() {
            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic) {
                Logger.d(TAG, "onItemClick() called from TaboolaWidget with: placementName = [" + placementName + "], itemId = ["
                        + itemId + "], clickUrl = [" + clickUrl + "], isOrganic = [" + organic + "]");
                return TaboolaWidget.this.onItemClick(clickUrl, organic);
            }
        });
    }

    private void updateMaxGPUSize() {
        Logger.d(TAG, "updateMaxGPUSize :: called");
        try {
            // mScreenMaxHeight is still 0 here on first construction, so it starts at the display
            // height and mWidgetMaxHeight uses that until a GPU limit is known.
            if (mScreenMaxHeight == 0) {
                mScreenMaxHeight = SdkDetailsHelper.getDisplayHeight(getContext());
                Logger.d(TAG, "mScreenMaxHeight " + mScreenMaxHeight);
            }
            mWidgetMaxHeight = mScreenMaxHeight;
            // The static cache means only the first widget in the process asks GLHelper; a cached
            // value is used directly, otherwise the callback fills it later.
            if (sMaxWidgetSizeGpu == 0) {
                sMaxWidgetSizeGpu = GLHelper.getCachedMaxWidgetSize(getContext());
                if (sMaxWidgetSizeGpu == 0) {
                    invalidateWebView();
                    GLHelper.getMaxWidgetSize(this, new GLHelper.onMaxWidgetSizeRetrievedCallback() {
                        @Override
                        public void onMaxWidgetSizeRetrieved(int maxWidgetSize) {
                            sMaxWidgetSizeGpu = maxWidgetSize;
                            // The callback caps at twice the display height, unlike the single
                            // display height set just above.
                            mWidgetMaxHeight = Math.min(sMaxWidgetSizeGpu, SdkDetailsHelper.getDisplayHeight(getContext()) * 2);
                            Logger.d(TAG, "onMaxWidgetSizeRetrieved(): mWidgetMaxHeight = [" + mWidgetMaxHeight + "], sMaxWidgetSizeGpu = [" + sMaxWidgetSizeGpu + "]");
                        }
                    });
                } else {
                    mWidgetMaxHeight = Math.min(sMaxWidgetSizeGpu, SdkDetailsHelper.getDisplayHeight(getContext()) * 2);
                }
            }
        } catch (Exception e) {
            // Any failure leaves a fixed cap of 500 pixels.
            mWidgetMaxHeight = 500;
            Log.e(TAG, "updateMaxGPUSize: " + e.getMessage());
        }
    }

    private void updateScrollBehaviour() {
        this.setVerticalScrollBarEnabled(mIsScrollEnabled);
        Logger.d(TAG, "updateScrollBehaviour :: scroll enabled " + mIsScrollEnabled);
    }

    /**
     * Sends the five basic page parameters for integration checks 6 and 7, with the same
     * integration type 1 used elsewhere.
     */
    private void verifyConfigParams() {
        Bundle extras = new Bundle();
        extras.putSerializable("publisherConfigurationTest_key_configuration_params", new PublisherConfigParams_STD(mPublisher, mMode, mPlacement, mPageType, mTargetType));
        extras.putInt("integration_verifier_key_integrationType", 1);
        integrationVerifier.verify(new VerificationRequest(extras, new TestIDs(6, 7)));
    }
    /**
     * helper for onMeasure override in parent which prevent "over scroll"
     * workaround in webview that grow beyond max height without this override
     *
     * @param widthMeasureSpec  original spec
     * @param heightMeasureSpec original spec
     */
    @NonNull
    public int[] calculateMeasureSize(int widthMeasureSpec, int heightMeasureSpec) {
        // Follows AbsoluteLayout's measuring: each visible child's x/y plus its measured size
        // decides the extent. Example: a child at y 100 with height 400 and padding 10 + 10 gives
        // 520 before the spec resolves it.
        int count = getChildCount();
        int widthSize = 0;
        int heightSize = 0;

        // find out how big everyone wants to be
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        //for AbsoluteLayout
        // Find rightmost and bottom-most child
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childRight;
                int childBottom;

                // Assumes every child carries AbsoluteLayout.LayoutParams, which WebView, as an
                // AbsoluteLayout subclass, expects.
                AbsoluteLayout.LayoutParams lp
                        = (AbsoluteLayout.LayoutParams) child.getLayoutParams();

                childRight = lp.x + child.getMeasuredWidth();
                childBottom = lp.y + child.getMeasuredHeight();

                widthSize = Math.max(widthSize, childRight);
                heightSize = Math.max(heightSize, childBottom);
            }
        }
        //for AbsoluteLayout end

        // check against our minimum height and width
        heightSize = Math.max(heightSize + (getPaddingTop() + getPaddingBottom()), getSuggestedMinimumHeight());
        widthSize = Math.max(widthSize + (getPaddingLeft() + getPaddingRight()), getSuggestedMinimumWidth());

        widthSize = WebView.resolveSizeAndState(widthSize, widthMeasureSpec, 0);
        heightSize = WebView.resolveSizeAndState(heightSize, heightMeasureSpec, 0);

        return new int[]{widthSize, heightSize};
    }

    public String getMode() {
        return this.mMode;
    }

    public String getOptionalWidgetStyle() {
        return this.mWidgetStyle;
    }

    public String getPageId() {
        return this.mPageId;
    }

    public String getPageType() {
        return this.mPageType;
    }

    public String getPageUrl() {
        return this.mPageUrl;
    }

    public String getPlacement() {
        return this.mPlacement;
    }

    public String getPublisher() {
        return this.mPublisher;
    }

    public TaboolaEventListener getTaboolaEventListener() {
        return this.mEventListener;
    }

    public String getTargetType() {
        return this.mTargetType;
    }

    public int getTextZoom() {
        return getSettings().getTextZoom();
    }

    /*
     * Logs alert and console messages of the WebView
     */
    @Override
    public WebChromeClient getWebChromeClient() {
        // Returning true from onConsoleMessage marks messages as handled, so they are only logged
        // through Logger.
        return new WebChromeClient() {
            public final String TAG = WebChromeClient.class.getSimpleName();

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.d(TAG, consoleMessage.message() + ", source: " + consoleMessage.sourceId() + " From line " + consoleMessage.lineNumber());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.d(TAG, "onJsAlert :: " + message);
                return super.onJsAlert(view, url, message, result);
            }
        };
    }

    /*
     * Only overriding handling error messages.
     */
    @Override
    public WebViewClient getWebViewClient() {
        // Only main-frame errors turn into a load failure; the one-shot guard ignores them once a
        // render result was dispatched.
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // The newer onReceivedError below forwards here only for main frame requests, so
            // failing subresources do not become the load failure.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dispatchLoadFailed(description);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource errors are dropped here, so a broken image or script does not fail
                // the whole widget.
                if (!request.isForMainFrame()) {
                    return;
                }
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        };
        Logger.d(TAG, "getWebViewClient :: initialized");
        return webViewClient;
    }

    /**
     * Posting to the view's queue lets any thread call this, while invalidate itself runs on the
     * UI thread.
     */
    public void invalidateWebView() {
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
                Logger.d(TAG, "invalidateWebView executed");
            }
        });

    }

    public boolean isAutoResizeHeight() {
        return mIsAutoResizeHeight;
    }

    @Deprecated
    public boolean isItemClickEnabled() {
        return mIsItemClickEnabled;
    }

    public boolean isScrollEnabled() {
        return this.mIsScrollEnabled;
    }

    /**
     * Asks TaboolaJs to report the content height again, which comes back through the resize
     * listener.
     */
    public void notifyUpdateHeight() {
        TaboolaJs.getInstance().notifyUpdateHeight(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d(TAG, "onAttachedToWindow");
        notifyUpdateHeight();
        // Binds again on each attach, matching the unbind in onDetachedFromWindow.
        bindCustomTabsService();

        // Added once, guarded by the null check; setting keep-dependencies means detaching the
        // widget alone no longer clears it, and the parent's detach does.
        if (mScrollviewParent != null && mOnAttachStateChangeListener == null) {
            mOnAttachStateChangeListener = new OnAttachStateChangeListenerImpl(this);
            mScrollviewParent.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
            mShouldKeepDependencies = true;
        }
        // Recomputes the limits in case the orientation changed while the widget was detached.
        calculateWidgetMaxHeight();

        if (IntegrationVerifier.isEnabled() && null != mInitialHeight) {
            Bundle extras = new Bundle();
            extras.putInt("WidgetLayoutParamsVerif.heightParam", mInitialHeight);
            integrationVerifier.verify(new VerificationRequest(extras, new TestIDs(12)));
        }
    }

    public void onDestroy() {
        // Clears registrations regardless of mShouldKeepDependencies; the WebView itself is not
        // destroyed here.
        clearDependencies();
    }

    @Override
    public void onDetachedFromWindow() {
        // The service is unbound on every detach, even when dependencies are kept.
        if (!mShouldKeepDependencies) {
            clearDependencies();
        }
        Logger.d(TAG, "onDetachedFromWindow");
        unbindCustomTabsService();
        super.onDetachedFromWindow();
    }

    /**
     * We are overriding the onMeasure() method in order to prevent the overscroll WebView bug.
     *
     * @param widthMeasureSpec  Requirements from its parent.
     * @param heightMeasureSpec Requirements from its parent.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Example: heightLimit 3840 and measured 5000 rewrite the height spec to 3840 in the same
        // mode; super.onMeasure then measures with that spec, so the final height never exceeds
        // the limit.
        if (mShouldForceHeight) {
            calculateWidgetMaxHeight();
            int[] measures = calculateMeasureSize(widthMeasureSpec, heightMeasureSpec);
            // Falls back to the screen limit when no positive widget limit has been computed.
            int heightLimit = mWidgetMaxHeight > 0 ? mWidgetMaxHeight : mScreenMaxHeight;
            int measuredHeightPixels = measures[1];
            if (measuredHeightPixels > heightLimit) {
                int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                Logger.d(TAG, "onMeasure() called before with: heightMeasureSpec = ["
                        + heightMeasureSpec + "], heightSpecMode = " + MonitorUtils.measureSpecToString(heightSpecMode) + "], heightLimit = ["
                        + heightLimit + "], measuredHeightPixels = [" + measuredHeightPixels + "]");
                int measuredWidth = measures[0];
                setMeasuredDimension(measuredWidth, heightLimit);
                Logger.d(TAG, "onMeasure(): setMeasuredDimension called with: measuredWidth = [" + measuredWidth + "], measuredHeight = [" + heightLimit + "]");
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightLimit, heightSpecMode);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Resetting mOrientation forces new limits before resizing to the height reported for the new
     * orientation.
     */
    public void onOrientationChange(int heightPixels) {
        Log.d(TAG, "onOrientationChange() called with: heightPx = [" + heightPixels + "]");
        // Reset the orientation, to force updating the max height
        mOrientation = ORIENTATION_UNDEFINED;
        calculateWidgetMaxHeight();

        resizeWidget(heightPixels);

        // Posted so that scrolling to the top happens after the new layout params take effect.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
                TaboolaJs.getInstance().scrollToTop(TaboolaWidget.this);
                if (mScrollviewParent != null) {
                    mScrollviewParent.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // The window becoming visible again while a tab was open is taken as the tab closing.
        if (isChromeTabLaunched && visibility == View.VISIBLE) {

            if (mMediationEventListener != null){
                mMediationEventListener.onAdClosed();
            }
            isChromeTabLaunched = false;
        }
    }

    @Deprecated
    public void pushCommands(HashMap<String, String> pushCommands) {
        // Commands accumulate in mOptionalPageCommands and apply to the next load.
        this.mOptionalPageCommands.addParameters(pushCommands);
    }

    public TaboolaWidget refresh() {
        fetchContent();
        return this;
    }

    /**
     * Restores the field defaults and blanks the page; listeners, commands and registrations are
     * kept.
     */
    public TaboolaWidget reset() {
        setDefValues();
        clearWebView();
        return this;
    }

    public TaboolaWidget setAction(int actionType, String actionData) {
        // Both values are stored as strings; the list is sent with the next fetchContent, and
        // updateAction changes a loaded widget.
        Map map = new HashMap<>();

        map.put("action", String.valueOf(actionType));
        map.put("data", actionData);

        if (mPassedActionList == null) {
            mPassedActionList = new ArrayList<>();
        }
        mPassedActionList.add(map);

        return this;
    }

    public TaboolaWidget setAutoResizeHeight(boolean isAutoResize) {
        this.mIsAutoResizeHeight = isAutoResize;
        return this;
    }

    public TaboolaWidget setExtraProperties(HashMap<String, String> extraProperties) {

        // Also records every key into mFetchContentParams and into the placement's config, so
        // setPlacement should run first, otherwise the values are stored under the current
        // placement, by default "".
        IntegrationVerifierUtils.verifyExtraProperties(integrationVerifier, 1, extraProperties);

        if (extraProperties != null && !extraProperties.isEmpty()) {

            // The iterator is used so handled keys can be removed from the caller's map during the
            // loop.
            Iterator<String> iterator = extraProperties.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = extraProperties.get(key);

                boolean didHandle = false;
                boolean hasValue = value != null;

                mFetchContentParams.put(key, value);

                switch (ExtraProperty.getExtraProperty(key)) {
                    case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
                        // For recognized flags the config value wins and the parsed string is only
                        // the fallback; Boolean.parseBoolean(null) gives false, but the key is
                        // removed only when a value was given.
                        mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue(getPlacement(), "allowNonOrganicClickOverride",
                                Boolean.parseBoolean(value));
                        mConfigManager.set(getPlacement(), key, mShouldAllowNonOrganicClickOverride);
                        didHandle = hasValue;
                        break;
                    case USE_ONLINE_TEMPLATE:
                        mIsOnline = mConfigManager.getConfigValue(getPlacement(), "useOnlineTemplate", Boolean.parseBoolean(value));
                        mOptionalPageCommands.setOnlineTemplate(mIsOnline);
                        mConfigManager.set(getPlacement(), key, mIsOnline);
                        didHandle = hasValue;
                        break;
                    case KEEP_DEPENDENCIES_PROP:
                        mShouldKeepDependencies = mConfigManager.getConfigValue(getPlacement(), "keepDependencies", Boolean.parseBoolean(value));
                        mConfigManager.set(getPlacement(), key, mShouldKeepDependencies);
                        didHandle = hasValue;
                        break;
                    case ENABLE_HORIZONTAL_SCROLL_PROP:
                        mEnableHorizontalScroll = mConfigManager.getConfigValue(getPlacement(), "enableHorizontalScroll", Boolean.parseBoolean(value));
                        mConfigManager.set(getPlacement(), key, mEnableHorizontalScroll);
                        didHandle = hasValue;
                        break;
                    case FORCE_FIXED_HEIGHT:
                        // This case uses the property key itself as the config name and also
                        // forwards the result to the page through extra properties.
                        mShouldForceHeight = mConfigManager.getConfigValue(getPlacement(), key, Boolean.parseBoolean(value));
                        mConfigManager.set(getPlacement(), key, mShouldForceHeight);
                        mWebViewExtraProperties.put(key, String.valueOf(mShouldForceHeight));
                        didHandle = hasValue;
                        break;
                    case UNRECOGNIZABLE:
                        Logger.e(TAG, "setExtraProperties got unrecognized property. key = " + key);
                        break;
                    default:
                        break;
                }

                if (didHandle) {
                    iterator.remove();
                } else {
                    // Unhandled keys keep any stored config value; otherwise the supplied one is
                    // saved.
                    mConfigManager.set(getPlacement(), key, mConfigManager.getConfigValue(getPlacement(), key, value));
                }
            }
            // The caller's map is modified. Example: a recognized flag "true" plus an unknown key
            // "foo" leaves only "foo" and this marker to be pushed as commands.
            extraProperties.put("isUsedInTaboolaWidget", "true");
            pushCommands(extraProperties);
        }

        return this;
    }

    /**
     * Enabling interception also turns off auto-resize and turns on internal scrolling; disabling
     * it leaves both as they are.
     */
    public void setInterceptScroll(boolean shouldIntercept) {
        this.mShouldInterceptScroll = shouldIntercept;
        if (this.mShouldInterceptScroll) {
            setAutoResizeHeight(false);
            setScrollEnabled(true);
        }
    }

    @Deprecated
    public void setItemClickEnabled(boolean value) {
        mIsItemClickEnabled = value;
    }

    public void setLogLevel(int logLevel) {
        TaboolaJs.getInstance().setLogLevel(logLevel);
    }

    public TaboolaWidget setMediatedVia(String mediatedVia) {
        mMediatedVia = mediatedVia;
        return this;
    }

    public TaboolaWidget setMediationEventListener(MediationEventListener taboolaEventListener) {
        this.mMediationEventListener = taboolaEventListener;
        return this;
    }

    public TaboolaWidget setMode(String widgetMode) {
        // Null or empty input is ignored, so the current value stays.
        if (widgetMode != null && !widgetMode.isEmpty()) {
            this.mMode = widgetMode;
        }
        return this;
    }

    @Deprecated
    public TaboolaWidget setOptionalModeCommands(HashMap<String, String> commands) {
        pushCommands(commands);
        return this;
    }

    @Deprecated
    public TaboolaWidget setOptionalPageCommands(HashMap<String, String> commands) {
        return setExtraProperties(commands);
    }

    /**
     * @param widgetStyle css string of style properties
     */
    public TaboolaWidget setOptionalWidgetStyle(String widgetStyle) {
        // Unlike the other setters, null is accepted and ends up in the offline template and in
        // the encoded online parameter.
        this.mWidgetStyle = widgetStyle;
        return this;
    }

    public TaboolaWidget setPageId(String pageId) {
        if (pageId != null && !pageId.isEmpty()) {
            this.mPageId = pageId;
        }
        return this;
    }

    public TaboolaWidget setPageType(String pageType) {
        if (pageType != null && !pageType.isEmpty()) {
            this.mPageType = pageType;
        }
        return this;
    }

    public TaboolaWidget setPageUrl(String pageUrl) {
        if (pageUrl != null && !pageUrl.isEmpty()) {
            this.mPageUrl = pageUrl;
        }
        return this;
    }

    /**
     * Setting a placement immediately pulls its config flags and, if needed, the opt-out command.
     */
    public TaboolaWidget setPlacement(String widgetPlacement) {
        if (widgetPlacement != null && !widgetPlacement.isEmpty()) {
            this.mPlacement = widgetPlacement;
            initializeFeatures(mPlacement);
        }
        return this;
    }

    public TaboolaWidget setProgressBarColor(@ColorInt int color) {
        // White is treated as no color, so pure white cannot be selected; other colors are stored
        // as a hex string.
        if (color != Color.WHITE) {
            mProgressBarColor = StringUtil.colorToHexString(color);
        }
        return this;
    }

    public TaboolaWidget setProgressBarDuration(float duration) {
        if (duration >= 0) {
            mProgressBarDuration = duration;
        } else {
            Logger.w(TAG, "setProgressBarDuration | Duration cannot be negative. Using default duration: " + mProgressBarDuration);
        }
        return this;
    }

    public TaboolaWidget setProgressBarEnabled(boolean value) {
        mProgressBarEnabled = value;
        return this;
    }

    /**
     * A non-empty publisher also starts loading that publisher's remote config and records it for
     * integration checks.
     */
    public TaboolaWidget setPublisher(String widgetAppName) {
        if (widgetAppName != null && !widgetAppName.isEmpty()) {
            this.mPublisher = widgetAppName;
            mConfigManager.setConfigDataFromRemoteWithPublisher(mPublisher);

            if (IntegrationVerifier.isEnabled()) {
                integrationVerifier.getSessionData().setPublisherId(mPublisher);
            }
        }
        return this;
    }

    public TaboolaWidget setScrollEnabled(boolean isScrollEnabled) {
        this.mIsScrollEnabled = isScrollEnabled;
        updateScrollBehaviour();
        return this;
    }

    public TaboolaWidget setTaboolaDetectAdEventsListener(TaboolaDetectAdEventsListener taboolaDetectAdEventsListener) {
        this.mTaboolaDetectAdEventsListener = taboolaDetectAdEventsListener;
        return this;
    }

    /**
     * Re-registering the click bridge on each call is needed because clearDependencies removes it.
     */
    public TaboolaWidget setTaboolaEventListener(TaboolaEventListener taboolaEventListener) {
        this.mEventListener = taboolaEventListener;
        updateClickListener();
        return this;
    }

    public TaboolaWidget setTaboolaUserActionListener(TaboolaUserActionListener taboolaUserActionListener) {
        TaboolaJs.getInstance().setTaboolaUserActionListener(taboolaUserActionListener);
        return this;
    }

    /**
     * With a String argument Java picks this overload over View.setTag(Object), so the tag goes to
     * TaboolaJs, not the view.
     */
    public TaboolaWidget setTag(@NonNull String tag) {
        TaboolaJs.getInstance().setTag(this, tag);
        return this;
    }

    public TaboolaWidget setTargetType(String widgetTargetType) {
        if (widgetTargetType != null && !widgetTargetType.isEmpty()) {
            this.mTargetType = widgetTargetType;
        }
        return this;
    }

    public TaboolaWidget setTextZoom(int zoomPercent) {
        this.getSettings().setTextZoom(zoomPercent);
        return this;
    }

    public TaboolaWidget setUserId(String userId) {
        // Also reported to the SDK monitor as unified_id by notifyFetchContent.
        mUserId = userId;
        TaboolaJs.getInstance().setUserId(this, userId);
        return this;
    }


    public TaboolaWidget setViewId(String viewId) {
        if (viewId != null && !viewId.isEmpty()) {
            this.mViewID = viewId;
        } else {
            // Example: null or empty input gives a value such as "1700000000000", the current time
            // in milliseconds.
            this.mViewID = Long.toString(System.currentTimeMillis());
        }
        return this;
    }

    /**
     * Does nothing except log a warning when the progress bar is disabled.
     */
    public void showProgressBar() {
        if (mProgressBarEnabled) {
            TaboolaJs.getInstance().showProgressBar(this);
        } else {
            Logger.w(TAG, "progress bar is manually disabled");
        }
    }

    public void updateAction(int actionType, String actionData) {
        TaboolaJs.getInstance().updatePassedAction(actionType, actionData, this);
    }

    public void updateContent(TaboolaUpdateContentListener taboolaUpdateContentListener) {
        // Passing null, as clearDependencies does, requests an update without a completion
        // listener.
        TaboolaJs.getInstance().updateContent(this, taboolaUpdateContentListener);
    }

    /**
     * Holds the widget weakly, so the scroll-view parent that owns this listener does not keep a
     * detached widget alive.
     */
    public static class OnAttachStateChangeListenerImpl implements View.OnAttachStateChangeListener {

        public WeakReference<TaboolaWidget> mWidgetWeakReference;

        public OnAttachStateChangeListenerImpl(TaboolaWidget taboolaWidget) {
            if (mWidgetWeakReference == null) {
                mWidgetWeakReference = new WeakReference<>(taboolaWidget);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (mWidgetWeakReference != null && mWidgetWeakReference.get() != null) {
                mWidgetWeakReference.get().clearDependencies();
            }
        }

        /**
         * Called by clearDependencies after it removes this listener; the null reference is what
         * the detach callback checks.
         */
        public void clear() {
            mWidgetWeakReference.clear();
            mWidgetWeakReference = null;
        }
    }
}
