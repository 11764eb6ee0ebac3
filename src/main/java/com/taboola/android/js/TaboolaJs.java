/*
 * Acts as a single shared facade that maps each registered WebView to its own WebViewManager and
 * forwards public calls such as fetching, scrolling, listeners and extra properties to that
 * manager after looking it up. init records whether it came from a standard init, binds the SDK
 * monitor service when MonitorUtils reports it installed, and sends integration-verifier checks.
 * registerWebView then creates the manager, applies click features from config, and adds observers
 * that read the placement and publisher data the page's JS reports. Monitor state (service
 * manager, main-thread Handler, Messenger and the feature SparseArray) is shared across methods
 * and torn down by clear. Most per-WebView calls expect registerWebView to have run first;
 * otherwise they only log an error.
 */
package com.taboola.android.js;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taboola.android.MonitorManager;
import com.taboola.android.Taboola;
import com.taboola.android.TaboolaInterfaceComponent;
import com.taboola.android.api.TaboolaOnClickListener;
import com.taboola.android.global_components.advertisingid.AdvertisingIdInfo;
import com.taboola.android.global_components.configuration.ConfigManager;
import com.taboola.android.global_components.configuration.PropertyResolver;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.integration_verifier.IntegrationVerifier;
import com.taboola.android.integration_verifier.requests.VerificationRequest;
import com.taboola.android.integration_verifier.testing.TestIDs;
import com.taboola.android.integration_verifier.testing.tests.publisher_config.PublisherConfigParams_JS;
import com.taboola.android.integration_verifier.utility.IVLogger;
import com.taboola.android.listeners.TaboolaUpdateContentListener;
import com.taboola.android.listeners.TaboolaUserActionListener;
import com.taboola.android.monitor.TBNetworkMonitoring;
import com.taboola.android.monitor.TBSdkFeature;
import com.taboola.android.monitor.TBSimCodeChange;
import com.taboola.android.monitor.TBSuspendMonitor;
import com.taboola.android.monitor.TBWidgetLayoutParamsChange;
import com.taboola.android.utils.ExtraProperty;
import com.taboola.android.utils.IntegrationVerifierUtils;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.MonitorUtils;
import com.taboola.android.utils.OnClickHelper;
import com.taboola.android.utils.SdkDetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This API represents the public SDK interface and the interface between the JS API.
 */
@Keep
public class TaboolaJs implements PublicApi.PublicTaboolaJs, TaboolaInterfaceComponent {

    public static final String INJECTED_OBJECT_NAME = "taboolaNative";
    public static final String PLACEMENT_TAG_DIVIDER = "##";
    public static final String TAG = "TaboolaJs";
    /**
     * Created when the class loads, so the instance field initializers below run once at that
     * point and fetch the shared verifier, network, config and advertising-id components a single
     * time.
     */
    public static final TaboolaJs ourInstance = new TaboolaJs();
    @Nullable
    public static String sAdvertisingId;
    /**
     * Starts false and is overwritten from global config in initializeFeatures, per placement in
     * setPlacement, and by setExtraProperties; shouldAllowNonOrganicClickOverride reads it.
     */
    public boolean mShouldAllowNonOrganicClickOverride = false;
    /**
     * When null or empty, openUrlInTabsOrBrowser uses tabs or the browser; otherwise clicks open
     * in this package.
     */
    public String mForceClickOnPackage;
    /**
     * Keyed by the WebView instance; an entry stays until unregisterWebView removes it, and clear
     * leaves the map untouched.
     */
    public Map<WebView, WebViewManager> mWebViewManagers = new HashMap<>();
    public MonitorManager mSdkMonitorManager = null;
    /**
     * Created on the main looper in initSdkMonitor so monitor messages are posted to the main
     * thread; clear drops its queue and nulls it.
     */
    public Handler mHandler;
    public Context mApplicationContext;
    /**
     * Holds only null or true in this class: null means the monitor was never bound or clear reset
     * it, and true means bound. isSdkMonitorEnabled treats null as disabled.
     */
    public Boolean mIsSdkMonitorInstalled;
    /**
     * Wraps an SdkJSMonitorHandler and is passed with every feature-set request sent to the
     * monitor.
     */
    public Messenger mMonitorMessenger;
    public IntegrationVerifier integrationVerifier = Taboola.getTaboolaImpl().getIntegrationVerifier();
    public NetworkManager mNetworkManager = Taboola.getTaboolaImpl().getNetworkManager();
    public ConfigManager mConfigManager = Taboola.getTaboolaImpl().loadAndGetConfigManager();
    public AdvertisingIdInfo mAdvertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
    /**
     * Set on every init call; when true, setPlacement skips per-placement overrides and the
     * kill-switch path in registerWebView does not call onRenderFailed.
     */
    public boolean mIsCalledFromStdInit;
    /**
     * Features reported by the SDK monitor.
     * When no features are present, the feature checks fall back to their defaults.
     */
    public SparseArray<TBSdkFeature> mSdkFeatures;
    /**
     * One listener shared by all WebViews; reportUserAction forwards to it, and clear nulls it.
     */
    public TaboolaUserActionListener mTaboolaUserActionListener;
    /**
     * Global listener from the deprecated setter; the per-WebView setter stores its listener in
     * the manager instead.
     */
    @Nullable
    public TaboolaOnClickListener mOnClickListener;

    public static TaboolaJs getInstance() {
        return ourInstance;
    }

    /**
     * Called from registerWebView only when the verifier is enabled. It adds an observer that runs
     * once the page's JS init data arrives, sends one publisher-config check per placement, then
     * one crawling-URL check. For example, an empty placements array gives a single check with
     * placeholder values, while two placements give two checks.
     */
    private void getInitDataFromWebView(final WebView webView) {
        //noinspection ConstantConditions
        final WebViewManager webViewManager = mWebViewManagers.get(webView);

        // registerWebView puts the manager in the map before calling here, so this branch is
        // reached only for a WebView it did not add.
        if (webViewManager == null) {
            IVLogger.log("TaboolaJs | getInitDataFromWebView | WebView is not registered.");
        } else {
            webViewManager.addJsInitDataObserver(new JsInitDataObserver() {

                @Override
                public void onData(String dataJsonString) {
                    IVLogger.log("TaboolaJs | getInitDataFromWebView | onJsInitDataAvailable | dataJsonString = " + dataJsonString);
                    try {
                        JSONObject data = new JSONObject(dataJsonString);
                        // getJSONArray throws when "placements" is missing or is not an array,
                        // which jumps to the catch and skips both checks.
                        final JSONArray jsonArray = data.getJSONArray("placements");
                        int arrLength = jsonArray.length();

                        String configMode;
                        String configContainer;
                        String configPlacement;
                        String configTargetType;
                        String configPublisher;
                        String configPageType;
                        // With no placements, one configuration of "Stub" values and a null
                        // placement is still sent, so the configuration test runs.
                        if (arrLength == 0) {
                            configMode = "Stub";
                            configContainer = "Stub";
                            configPlacement = null;
                            configTargetType = "Stub";
                            configPublisher = "Stub";
                            configPageType = "Stub";
                            verifyPublisherConfiguration(configMode, configContainer, configPlacement,
                                    configTargetType, configPublisher, configPageType);

                        } else {
                            // The session publisher id comes from the first placement entry;
                            // optString gives an empty string when the key is absent.
                            integrationVerifier.getSessionData().setPublisherId(jsonArray.getJSONObject(0).optString("config_publisher"));
                            for (int i = 0; i < arrLength; i++) {
                                JSONObject singleObject = jsonArray.getJSONObject(i);
                                configMode = singleObject.optString("config_mode");
                                configContainer = singleObject.optString("config_container");
                                configPlacement = singleObject.optString("config_placement");
                                configTargetType = singleObject.optString("config_target_type");
                                // Publisher and page type come from the top-level object, not the
                                // placement entry, so every check in the loop shares them.
                                configPublisher = data.optString("config_publisher");
                                configPageType = data.optString("config_page_type");

                                verifyPublisherConfiguration(configMode, configContainer, configPlacement,
                                        configTargetType, configPublisher, configPageType);
                            }
                        }

                        // Runs after the placement checks whatever their count; an absent
                        // config_pageurl is stored as an empty string.
                        Bundle crawlingUrlBundle = new Bundle();
                        crawlingUrlBundle.putString("crawlingUrlTest_key_crawling_url", data.optString("config_pageurl"));
                        // integration type: JavaScript
                        crawlingUrlBundle.putInt("integration_verifier_key_integrationType", 2);

                        // Uses the context of the WebView captured from the enclosing call.
                        integrationVerifier.verify(new VerificationRequest(webView.getContext(), crawlingUrlBundle, new TestIDs(8)));
                    } catch (JSONException e) {
                        IVLogger.log("TaboolaJs | getInitDataFromWebView | JSONException = " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }


    /**
     * Called on every registerWebView with an attached WebView. It adds an observer on the same JS
     * init data that applies publisher config first and then overrides from the first placement
     * only. optJSONArray avoids a throw for a missing array, but a malformed JSON string still
     * lands in the catch.
     */
    private void getPlacementFromWebView(final WebView webView) {
        //noinspection ConstantConditions
        final WebViewManager webViewManager = mWebViewManagers.get(webView);

        if (webViewManager == null) {
            return;
        }

        webViewManager.addJsInitDataObserver(new JsInitDataObserver() {

            @Override
            public void onData(String dataJsonString) {
                try {
                    JSONObject data = new JSONObject(dataJsonString);
                    final JSONArray jsonArray = data.optJSONArray("placements");
                    String publisherId = data.optString("config_publisher");

                    // The publisher config request is made before the placement values are read.
                    setPublisher(publisherId);
                    JSONObject singleObject;
                    // Guards against a missing array, an empty array and a first entry that is not
                    // an object (optJSONObject gives null).
                    if (jsonArray != null && jsonArray.length() > 0 && (singleObject = jsonArray.optJSONObject(0)) != null) {
                        setPlacement(singleObject.optString("config_placement"));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "TaboolaJs | getPlacementFromWebView | JSONException = " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Runs on each registration of an attached WebView; the current field values are the defaults,
     * so a key absent from config keeps the earlier value.
     */
    private void initializeFeatures() {
        mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue("allowNonOrganicClickOverride",
                mShouldAllowNonOrganicClickOverride);

        // The config key is the resolved name of the FEATURE_FORCE_CLICK_ON_APP property.
        mForceClickOnPackage = mConfigManager.getConfigValue(PropertyResolver.resolve(ExtraProperty.FEATURE_FORCE_CLICK_ON_APP),
                mForceClickOnPackage);
    }


    /**
     * True before the monitor has delivered any features and after clear empties the array.
     */
    private boolean isMissingSdkFeatures() {
        return mSdkFeatures == null ||
                mSdkFeatures.size() == 0;
    }

    /**
     * Reads the placement-scoped value, using the current global value as the default, and writes
     * it back so the placement entry holds the resolved value. Empty names are skipped, and so are
     * calls after a standard init.
     */
    private void setPlacement(String placementName) {
        if (!TextUtils.isEmpty(placementName) && !mIsCalledFromStdInit) {
            mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue(placementName, "allowNonOrganicClickOverride",
                    mShouldAllowNonOrganicClickOverride);
            mConfigManager.set(placementName, "allowNonOrganicClickOverride", mShouldAllowNonOrganicClickOverride);

            String extraPropertyKey = PropertyResolver.resolve(ExtraProperty.FEATURE_FORCE_CLICK_ON_APP);
            mForceClickOnPackage = mConfigManager.getConfigValue(placementName, extraPropertyKey, mForceClickOnPackage);
            mConfigManager.set(placementName, extraPropertyKey, mForceClickOnPackage);
        }
    }

    /**
     * Null or empty ids are ignored, so no remote publisher config is requested.
     */
    private void setPublisher(String publisherId) {
        if (!TextUtils.isEmpty(publisherId)) {
            mConfigManager.setConfigDataFromRemoteWithPublisher(publisherId);
        }
    }


    /**
     * Packs the six values into a serializable params object, tags the request as integration type
     * 2 and asks the verifier to run tests 6 and 7.
     */
    private void verifyPublisherConfiguration(String configMode, String configContainer, String configPlacement, String configTargetType, String configPublisher, String configPageType) {
        Bundle bundleConfig = new Bundle();
        bundleConfig.putSerializable("publisherConfigurationTest_key_configuration_params", new PublisherConfigParams_JS(configMode, configContainer, configPlacement, configTargetType, configPublisher, configPageType));
        // integration type: JavaScript
        bundleConfig.putInt("integration_verifier_key_integrationType", 2);

        integrationVerifier.verify(new VerificationRequest(bundleConfig, new TestIDs(6, 7)));
    }

    /**
     * Resets shared state: verifier tracking for integration type 2, queued handler work, both
     * listeners and the monitor binding. Registered WebViews stay in the map.
     */
    public void clear() {
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier.getTestsManager().getMethodCallOrderTracker().clearTrackedMethods(2);
            integrationVerifier.clearStatusReport();
        }

        if (mHandler != null) {
            // Passing null removes every pending post, so runnables queued by sendUrlToMonitor or
            // sendWebPlacementFetchContent never run after clear.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mOnClickListener = null;
        mTaboolaUserActionListener = null;
        // The null check comes first so the Boolean is never unboxed while null.
        if (mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled) {
            if (mSdkMonitorManager != null) {
                // Setting this back to null lets a later initSdkMonitor bind the service and build
                // the handler again.
                mIsSdkMonitorInstalled = null;
                mSdkMonitorManager.unbindService(mApplicationContext);
                Logger.setSdkMonitorManager(null);
                mSdkMonitorManager = null;
                mMonitorMessenger = null;
                if (mSdkFeatures != null) {
                    mSdkFeatures.clear();
                }
            }
        }

        // Nulled even when the monitor was never bound.
        mApplicationContext = null;
    }

    /**
     * Despite the annotation, null and detached WebViews are checked; new Exception() adds a stack
     * trace to the log.
     */
    public void fetchContent(@NonNull WebView webView) {
        if (webView != null && webView.getContext() != null) {
            WebViewManager webViewManager = mWebViewManagers.get(webView);
            if (webViewManager == null) {
                Logger.e(TAG, "fetchContent: WebView is not registered", new Exception());
            } else {
                webViewManager.fetchContent();
            }
        } else {
            Logger.e(TAG, "fetchContent, WebView is not attached ", new Exception());
        }
    }

    /**
     * Returns null when no features have arrived or the id is absent, since SparseArray.get gives
     * null. The cast is unchecked, so the caller's T must match the stored type or the assignment
     * at the call site throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends TBSdkFeature> T getFeature(Integer featureId) {
        if (isMissingSdkFeatures()) {
            return null;
        }

        return (T) mSdkFeatures.get(featureId);
    }

    @Nullable
    public TaboolaOnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public MonitorManager getSdkMonitorManager() {
        return mSdkMonitorManager;
    }

    /**
     * Returns null until the monitor supplies feature 7, and otherwise its width and height;
     * getInstance returns this same object.
     */
    public Point getWidgetMonitorSize() {
        Point point = null;
        TBWidgetLayoutParamsChange widgetSize = TaboolaJs.getInstance().getFeature(7);
        if (widgetSize != null) {
            point = new Point(widgetSize.getWidth(), widgetSize.getHeight());
        }
        return point;
    }

    /**
     * Defaults to a non-standard init, so mIsCalledFromStdInit becomes false.
     */
    @Override
    public TaboolaJs init(@NonNull Context context) {
        return init(context, false);
    }

    /**
     * The first call binds the service, installs the monitor in Logger and creates the handler and
     * messenger. Later calls only store the context and request the feature set again.
     */
    public void initSdkMonitor(Context context) {
        mApplicationContext = context;
        if (mIsSdkMonitorInstalled == null) {
            mIsSdkMonitorInstalled = true;
            mSdkMonitorManager = MonitorManager.getInstance(SdkDetailsHelper.getApplicationName(context));
            mSdkMonitorManager.bindService(context);
            Logger.setSdkMonitorManager(mSdkMonitorManager);
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }

            if (mMonitorMessenger == null) {
                mMonitorMessenger = new Messenger(new SdkJSMonitorHandler());
            }
        }

        // Always true once the block above has run, so every call, the first included, requests
        // the feature set with no device data.
        if (mIsSdkMonitorInstalled) {
            mSdkMonitorManager.sendGetFeatureSet(mMonitorMessenger, null);
        }
    }

    /**
     * Before features arrive, the suspend check finds nothing and returns false, so a bound
     * monitor counts as enabled.
     */
    public boolean isSdkMonitorEnabled() {
        return mIsSdkMonitorInstalled != null &&
                mIsSdkMonitorInstalled &&
                !isSdkMonitorSuspended();
    }

    public boolean isSdkMonitorSuspended() {
        TBSuspendMonitor suspendMonitor = getFeature(2);
        return suspendMonitor != null && suspendMonitor.isShouldSuspend();
    }

    /**
     * Defaults to true when feature 4 is missing, so network monitoring stays on unless the
     * monitor turns it off.
     */
    public boolean isShouldMonitorNetwork() {
        TBNetworkMonitoring feature = getFeature(4);
        return feature == null || feature.isShouldMonitor();
    }

    public void notifyUpdateHeight(@NonNull WebView webView) {
        if (webView != null && webView.getContext() != null) {
            WebViewManager webViewManager = mWebViewManagers.get(webView);
            if (webViewManager == null) {
                Logger.e(TAG, "notifyUpdateHeight: WebView is not registered", new Exception());
            } else {
                webViewManager.notifyUpdateHeight();
            }
        } else {
            Logger.e(TAG, "notifyUpdateHeight, WebView is not attached ", new Exception());
        }
    }

    /**
     * For example, a null or "" package opens the URL in tabs or the browser; a non-empty one
     * opens it in that app.
     */
    public void openUrlInTabsOrBrowser(final Context context, final String url) {
        if (TextUtils.isEmpty(mForceClickOnPackage)) {
            OnClickHelper.openUrlInTabsOrBrowser(context, url);
        } else {
            OnClickHelper.openUrlInApp(context, url, mForceClickOnPackage);
        }
    }

    /**
     * Delegates with no render listener; the two-argument overload also returns this.
     */
    @Override
    public TaboolaJs registerWebView(@NonNull WebView webView) {
        registerWebView(webView, null);
        return this;
    }

    /**
     * Sends the given device data to the SDK monitor, if it is enabled.
     */
    public void reportDeviceDataToMonitor(String data) {
        if (isSdkMonitorEnabled()) {
            mSdkMonitorManager.sendGetFeatureSet(mMonitorMessenger, data);
        }
    }

    /**
     * Forwards a user action to the registered user action listener.
     *
     * @param actionId    the action id.
     * @param actionValue the value.
     */
    public void reportUserAction(int actionId, String actionValue) {
        // With no listener set, the action is dropped and only a debug line is logged.
        if (mTaboolaUserActionListener != null) {
            mTaboolaUserActionListener.clickedOnAction(actionId, actionValue);
            Logger.d(TAG, " mTaboolaUserActionListener.clickedOnAction()");
        } else {
            Logger.d(TAG, "mTaboolaUserActionListener == null");
        }
    }

    /**
     * Scrolls the native view to its origin first, then asks the manager to scroll the page
     * content.
     */
    public void scrollToTop(@NonNull WebView webView) {
        if (webView != null && webView.getContext() != null) {
            WebViewManager webViewManager = mWebViewManagers.get(webView);
            if (webViewManager == null) {
                Logger.e(TAG, "scrollToTop: WebView is not registered", new Exception());
            } else {
                webView.scrollTo(0, 0);
                webViewManager.scrollToTop();
            }
        } else {
            Logger.e(TAG, "scrollToTop, WebView is not attached ", new Exception());
        }
    }

    /**
     * Unlike the other per-WebView methods, an unregistered WebView is skipped without logging.
     */
    public void sendFetchContentParamsToMonitor(WebView webview, String sourceUrl, HashMap<String, String> params) {
        if (isSdkMonitorEnabled()) {
            WebViewManager webViewManager = mWebViewManagers.get(webview);
            if (webViewManager != null) {
                webViewManager.prepareAndSendParamsToMonitor(sourceUrl, params);
            }
        }
    }

    /**
     * Requires initSdkMonitor to have run, since mHandler and mSdkMonitorManager are used
     * directly; the send happens later on the main thread.
     */
    public void sendUrlToMonitor(final long timeStamp, final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSdkMonitorManager.sendNetworkCall(timeStamp, url);
            }
        });
    }


    /**
     * Whether the monitor is enabled is checked at call time; the message itself is sent later by
     * the main-thread handler.
     */
    public void sendWebPlacementFetchContent(final String placementId, final String placementType, final String placementName, final HashMap<String, String> customParams) {
        if (isSdkMonitorEnabled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSdkMonitorManager.sendWebPlacementFetchContent(placementId, placementType, placementName, customParams);
                }
            });
        }
    }

    /**
     * Applies properties globally: the verifier checks them first, then each key is matched.
     * Unknown keys are only logged. For a known key, the field takes the config value, with the
     * passed value as fallback, and the passed raw value is then stored in config. For example,
     * passing "true" with no config entry makes parseBoolean give true, so the field becomes true.
     */
    public TaboolaJs setExtraProperties(@NonNull Map<String, String> extraProperties) {
        IntegrationVerifierUtils.verifyExtraProperties(integrationVerifier, 2, extraProperties);
        Iterator<String> itr = extraProperties.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            String value = extraProperties.get(key);
            switch (ExtraProperty.getExtraProperty(key)) {
                case UNRECOGNIZABLE:
                    Logger.e(TAG, "setExtraProperties got unrecognized property. key = " + key);
                    break;
                case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
                    mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    mConfigManager.set(key, value);
                    break;
                case FEATURE_FORCE_CLICK_ON_APP:
                    mForceClickOnPackage = mConfigManager.getConfigValue(key, value);
                    mConfigManager.set(key, value);
                    break;
            }
        }
        return this;
    }


    /**
     * The level is chosen at call time; setSdkFeatures later switches Logger to the monitor level
     * separately.
     */
    @Override
    public TaboolaJs setLogLevel(int logLevelOrdinal) {
        // while the SDK monitor is enabled, its own log level is used
        logLevelOrdinal = isSdkMonitorEnabled() ? 3 : logLevelOrdinal;
        Logger.setLogLevel(logLevelOrdinal);
        return this;
    }

    /**
     * Stores the listener in that WebView's manager rather than in mOnClickListener; null removes
     * it.
     */
    public TaboolaJs setOnClickListener(@NonNull final WebView targetWebView, @Nullable TaboolaOnClickListener onClickListener) {
        String message = (onClickListener != null) ? "setOnClickListener " : "TaboolaOnClickListener was removed";
        Logger.d(TAG, message);
        WebViewManager connector = mWebViewManagers.get(targetWebView);
        if (connector != null) {
            connector.setOnClickListener(onClickListener);
        } else {
            Logger.e(TAG, "setOnClickListener: WebView is not registered");
        }
        return this;

    }

    /**
     * Replaces any render listener given at registration.
     */
    @Override
    public TaboolaJs setOnRenderListener(@NonNull WebView webView, @Nullable OnRenderListener onRenderListener) {
        WebViewManager webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            webViewManager.setOnRenderListener(onRenderListener);
        } else {
            Logger.e(TAG, "setOnRenderListener: WebView is not registered");
        }
        return this;
    }

    public TaboolaJs setOnResizeListener(@NonNull WebView webView, @Nullable OnResizeListener onResizeListener) {
        WebViewManager webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            webViewManager.setOnResizeListener(onResizeListener);
        } else {
            Logger.e(TAG, "setOnResizeListener: WebView is not registered");
        }

        return this;
    }

    /**
     * Keeps the caller's array itself; feature 5 is passed to the SIM-code check even when it is
     * null. The enabled check then sees any suspend feature in this new array.
     */
    public void setSdkFeatures(SparseArray<TBSdkFeature> sdkFeatures) {
        this.mSdkFeatures = sdkFeatures;
        SdkDetailsHelper.verifyIfNeededToChangeSimCode((TBSimCodeChange) getFeature(5));
        if (isSdkMonitorEnabled()) {
            Logger.setSdkMonitorLevelActive();
        }
    }

    /**
     * One listener for all WebViews; null removes it.
     */
    public TaboolaJs setTaboolaUserActionListener(@Nullable final TaboolaUserActionListener taboolaUserActionListener) {
        String message = (taboolaUserActionListener != null) ? "setTaboolaUserActionListener " : "TaboolaUserActionListener was removed";
        Logger.d(TAG, message);
        this.mTaboolaUserActionListener = taboolaUserActionListener;
        return this;

    }

    /**
     * An empty or null tag is rejected before the lookup, so it never reaches the manager.
     */
    public TaboolaJs setTag(@NonNull final WebView targetWebView, String tag) {
        if (TextUtils.isEmpty(tag)) {
            Logger.e(TAG, "setTag: was set with empty tag");
            return this;
        }

        WebViewManager connector = mWebViewManagers.get(targetWebView);
        if (connector != null) {
            connector.setTag(tag);
        } else {
            Logger.e(TAG, "setTag: WebView is not registered", new Exception());
        }
        return this;
    }

    /**
     * Sends the id as "unified_id" through the per-WebView setExtraProperties with no placement; a
     * null WebView or empty id does nothing, and an unregistered WebView is logged by that method.
     */
    public TaboolaJs setUserId(WebView removalWebView, String userId) {
        if (removalWebView != null && !TextUtils.isEmpty(userId)) {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("unified_id", userId);
            setExtraProperties(removalWebView, map);
        }
        return this;
    }

    public boolean shouldAllowNonOrganicClickOverride() {
        return mShouldAllowNonOrganicClickOverride;
    }

    public void showProgressBar(@NonNull WebView webView) {
        if (webView != null && webView.getContext() != null) {
            WebViewManager webViewManager = mWebViewManagers.get(webView);
            if (webViewManager != null) {
                webViewManager.showProgressBar();
            } else {
                Logger.e(TAG, "showProgressBar: WebView is not registered", new Exception());
            }
        } else {
            Logger.e(TAG, "showProgressBar, WebView is not attached ", new Exception());
        }
    }

    /**
     * Records the call for verifier order tracking, detaches the manager and its render listener,
     * and removes the map entry; later per-WebView calls for it log "not registered".
     */
    @Override
    public TaboolaJs unregisterWebView(@NonNull WebView webView) {
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier.getTestsManager().getMethodCallOrderTracker().rememberNonInitApiMethodCall(2, "unregisterWebView");
        }

        Logger.d(TAG, "unregisterWebView() ");
        WebViewManager webViewManager = mWebViewManagers.get(webView);
        if (webViewManager == null) {
            Logger.e(TAG, "unregisterWebView: WebView is not registered");
        } else {
            webViewManager.unregisterWebView();
            webViewManager.setOnRenderListener(null);
            mWebViewManagers.remove(webView);
        }
        return this;
    }

    /**
     * A null listener clears the stored one and does not start an update.
     */
    public void updateContent(WebView webView, TaboolaUpdateContentListener updateContentListener) {
        String message = (updateContentListener != null) ? "updateContent " : "TaboolaUpdateContentListener was removed";
        WebViewManager webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            webViewManager.setOnUpdateContentListener(updateContentListener);
            if (updateContentListener != null) {
                webViewManager.updateContent();
            }
            Logger.d(TAG, message);
        } else {
            Logger.e(TAG, "updateContent : webView not found!");
        }
    }

    /**
     * Invalidates the WebView so it redraws before the listener hears of completion; nothing
     * happens when the manager or its listener is null.
     */
    public void updateContentCompleted(WebViewManager webViewManager) {
        if (webViewManager != null && webViewManager.getOnUpdateContentListener() != null) {
            WebView webView = webViewManager.getWebView();
            if (webView != null) {
                webView.invalidate();
                webViewManager.getOnUpdateContentListener().onUpdateContentCompleted();
                Logger.d(TAG, "UpdateContentCompletedListener.onUpdateContentCompleted()");
            } else {
                Logger.d(TAG, "UpdateContentCompletedListener == null");
            }
        }
    }

    /**
     * Forwards a passed action to the manager of the given WebView.
     *
     * @param actionId    the action id.
     * @param actionValue the value.
     */
    public void updatePassedAction(int actionId, String actionValue, WebView webView) {
        // Unregistered WebViews are only logged.
        WebViewManager webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            webViewManager.updatePassedAction(actionId, actionValue);
        } else {
            Logger.e(TAG, "updateAction : webView not found!");
        }
    }

    /**
     * The application context is used for the monitor, while the verifier request gets the context
     * as passed.
     */
    public TaboolaJs init(@NonNull Context context, boolean fromStdInit) {
        Context applicationContext = context.getApplicationContext();
        // Set before anything else so the next registerWebView and setPlacement see this call's
        // mode.
        mIsCalledFromStdInit = fromStdInit;

        // When the monitor is not installed, mIsSdkMonitorInstalled stays null and all monitor
        // sends are skipped.
        if (MonitorUtils.isSdkMonitorInstalled(applicationContext)) {
            initSdkMonitor(applicationContext);
        }

        if (IntegrationVerifier.isEnabled()) {

            // 1 = JavaScript via standard init, 2 = JavaScript
            int integrationType = fromStdInit ? 1 : 2;
            Bundle verificationBundle = new Bundle();
            // Sdk version verification
            verificationBundle.putString("Sdk_version_verification_key", "2.3.5");
            verificationBundle.putInt("integration_verifier_key_integrationType", integrationType);

            // Permissions verification
            verificationBundle.putStringArrayList("permissionsVerification_key_permissions_list", new ArrayList<String>() {{
                add("android.permission.INTERNET");
                add("android.permission.ACCESS_NETWORK_STATE");
            }});
            verificationBundle.putInt("integration_verifier_key_integrationType", integrationType);

            // Tests 9, 2, 3, 4 and 5 receive the version, integration type and required permission
            // list.
            integrationVerifier.verify(new VerificationRequest(context, verificationBundle, new TestIDs(9, 2, 3, 4, 5)));
        }

        return this;
    }

    /**
     * With the kill switch on, no manager is created and the WebView stays unregistered.
     * Otherwise, config features are reloaded on every call, and a duplicate registration is
     * logged but still goes through monitor setup and gets its observers added again.
     */
    @Override
    public TaboolaJs registerWebView(@NonNull WebView webView, @Nullable OnRenderListener onRenderListener) {
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(null)) {
            // The failure callback is skipped for standard init.
            if (onRenderListener != null && !mIsCalledFromStdInit) {
                onRenderListener.onRenderFailed(webView, "", "INTERNAL_1");
            }
            return this;
        }

        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier.getTestsManager().getMethodCallOrderTracker().rememberNonInitApiMethodCall(2, "registerWebView");
        }

        if (webView != null && webView.getContext() != null) {
            initializeFeatures();

            if (mWebViewManagers.containsKey(webView)) {
                Logger.e(TAG, "registerWebView: WebView is already registered");
            } else {
                // The manager must be in the map before the observer setup below, since those
                // helpers look it up there.
                WebViewManager webViewManager = new WebViewManager(webView, mNetworkManager, mAdvertisingIdInfo);
                webViewManager.setOnRenderListener(onRenderListener);
                mWebViewManagers.put(webView, webViewManager);
                webViewManager.registerWebView();
            }

            if (isSdkMonitorEnabled()) {
                if (isShouldMonitorNetwork()) {
                    // setWebViewClient replaces any client already set on this WebView.
                    webView.setWebViewClient(new MonitorWebViewClient());
                }
                // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                    Logger.d(TAG, "WebView.setWebContentsDebuggingEnabled(true)");
                }
            }

            getPlacementFromWebView(webView);

            if (IntegrationVerifier.isEnabled()) {
                getInitDataFromWebView(webView);
            }

        } else {
            Logger.e(TAG, "registerWebView, WebView is not attached ", new Exception());
        }
        return this;
    }

    @Override
    @Deprecated
    public TaboolaJs setOnClickListener(@Nullable TaboolaOnClickListener onClickListener) {
        // Deprecated global setter; it does not reach any WebViewManager.
        String message = (onClickListener != null) ? "setOnClickListener " : "TaboolaOnClickListener was removed";
        Logger.d(TAG, message);
        this.mOnClickListener = onClickListener;
        return this;
    }

    public TaboolaJs setExtraProperties(@NonNull WebView webView, @NonNull Map<String, String> extraProperties) {
        // Delegates with a null placement name.
        return setExtraProperties(webView, extraProperties, null);
    }

    /**
     * Rewrites each value in the caller's map to the config value, with the passed value as
     * fallback, stores it under the placement, then hands the whole map to the manager. The map
     * must support Entry.setValue, or an UnsupportedOperationException is thrown.
     */
    public TaboolaJs setExtraProperties(@NonNull WebView webView, @NonNull Map<String, String> extraProperties, String placementName) {
        WebViewManager webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            for (Map.Entry<String, String> entry : extraProperties.entrySet()) {
                entry.setValue(mConfigManager.getConfigValue(placementName, entry.getKey(), entry.getValue()));
                mConfigManager.set(placementName, entry.getKey(), entry.getValue());
            }
            webViewManager.setExtraProperties(extraProperties);
        } else {
            Logger.e(TAG, "setExtraProperties: WebView is not registered");
        }
        return this;
    }

}
