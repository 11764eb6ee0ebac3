/*
 * Builds recommendation requests, sends them through a RecommendationsAPI client, and reports
 * availability, visibility and clicks back to the server, partly through tracking pixels. init
 * must run first: it binds the shared TaboolaApi instance and the app context, reads remote
 * configuration and then extra properties into the feature fields, and creates the client whose
 * base URL comes from the publisher id and an optional, validated host override.
 * fetchRecommendations adds session, app, GDPR, SDK and advertising-id data to a request;
 * actuallyFetchRecommendations sends it, and onSuccessfulResponse turns the reply into placements.
 * The user session is stored in shared preferences per publisher and guarded by mUserSessionLock.
 * When the SDK monitor app is installed, URLs and API events are also posted to it on the main
 * thread.
 */
package com.taboola.android.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.taboola.android.MonitorManager;
import com.taboola.android.PublisherInfo;
import com.taboola.android.Taboola;
import com.taboola.android.global_components.advertisingid.AdvertisingIdInfo;
import com.taboola.android.global_components.configuration.ConfigManager;
import com.taboola.android.global_components.configuration.PropertyResolver;
import com.taboola.android.global_components.eventsmanager.SessionInfo;
import com.taboola.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.taboola.android.global_components.network.NetworkManager;
import com.taboola.android.global_components.network.dynamic_apis.RecommendationsAPI;
import com.taboola.android.integration_verifier.IntegrationVerifier;
import com.taboola.android.integration_verifier.requests.VerificationRequest;
import com.taboola.android.integration_verifier.testing.TestIDs;
import com.taboola.android.integration_verifier.testing.tests.publisher_config.PublisherConfigParams_API;
import com.taboola.android.monitor.TBUrlParamsChange;
import com.taboola.android.utils.ExtraProperty;
import com.taboola.android.utils.GDPRUtils;
import com.taboola.android.utils.IntegrationVerifierUtils;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.MonitorUtils;
import com.taboola.android.utils.OnClickHelper;
import com.taboola.android.utils.PopupHelper;
import com.taboola.android.utils.SdkDetailsHelper;
import com.taboola.android.utils.SecurityUtils;
import com.taboola.android.utils.SharedPrefUtil;
import com.taboola.lightnetwork.dynamic_url.DynamicRequest;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Public fields hold the publisher settings and also the feature flags that remote configuration
 * and extra properties can overwrite after construction.
 */
@Keep
public class TBPublisherApi {

  public static final String TAG = "TBPublisherApi";

  public static final String MOBILE_INIT = "mobileInit";

  public static final String HTTP_PREFIX = "http";
  public static final String HTTPS_PREFIX = "https";
  /**
   * getBaseUrl places this after getUrlProtocol() and before the publisher id, unless a validated
   * host override is set.
   */
  public static final String BASE_URL = "://api.cyratra.com/1.2/json/";

  /**
   * setAndValidateBaseUrl accepts a host override only for this host or a subdomain of it.
   */
  public static final String TABOOLA_HOST = "cyratra.com";

  public static final String MOBILE = "mobile";

  /**
   * Keys into each item's tracking pixel map; the list under this key is fired when a placement is
   * reported available.
   */
  public static final String PIXEL_EVENT_AVAILABLE = "i";

  /**
   * The list under this key is fired when a placement is reported visible.
   */
  public static final String PIXEL_EVENT_VISIBLE = "vi";

  /**
   * Only labels the click pixel log; onItemClick receives its pixel URLs directly as a list, not
   * from the map.
   */
  public static final String PIXEL_EVENT_CLICK = "c";

  /**
   * Keys of the JSON event built by sendBridgeToKibana; the four m-prefixed keys below carry the
   * current values of the matching feature fields.
   */
  public static final String ADDITIONAL_DATA = "additional_data";
  public static final String DEVICE = "device";
  public static final String PUBLISHER_ID = "PublisherId";
  public static final String API_KEY = "apiKey";
  public static final String TIMESTAMP = "timestamp";
  public static final String EVENT = "event";
  public static final String SHOULD_ALLOW_NON_ORGANIC_CLICK_OVERRIDE =
      "mShouldAllowNonOrganicClickOverride";
  public static final String IS_ENABLED_RAW_DATA_RESPONSE = "mIsEnabledRawDataResponse";
  public static final String USE_HTTP = "mUseHttp";
  public static final String API_PARAMS = "mApiParams";
  /**
   * Query parameter carrying the per-request UUID. getFetchRecommendationsParams adds it after any
   * monitor overrides, so it always matches the mRequestMap key.
   */
  public static final String REQUEST_ID_KEY = "req_id";
  /**
   * Keys of the parameters sent with availability, visibility and click notifications, built by
   * getPlacementDescriptionParams and getNotifyClickRequestParams.
   */
  public static final String RESPONSE_ID = "response.id";
  public static final String RESPONSE_SESSION = "response.session";
  public static final String APP_TYPE = "app.type";
  public static final String APP_APIKEY = "app.apikey";
  public static final String ITEM_TYPE = "item.type";
  public static final String ITEM_ID = "item.id";
  public static final String EVENT_DATA = "event.data";

  /**
   * Set by the four-argument constructor or by init; reInitNetworkClient builds no client while it
   * is empty.
   */
  @NonNull
  public String mPublisherId;
  public String apiKey;

  /**
   * Source of the device id. fetchRecommendations reads the limited-ad-tracking flag from it, and
   * waitForAdvertisingIdAndFetchRecommendations reads or asynchronously refreshes the id.
   */
  @NonNull
  public AdvertisingIdInfo mAdvertisingIdInfo;

  /**
   * Built by reInitNetworkClient once a publisher id exists; while it is null, fetches and
   * notifications are skipped without calling any listener.
   */
  @Nullable
  public RecommendationsAPI mRecommendationsAPI;

  /**
   * When set, the return value of its onItemClick decides whether the SDK opens the clicked URL
   * itself; see onItemClick below.
   */
  @Nullable
  public TaboolaOnClickListener mOnClickListener;

  /**
   * Only stored here and exposed through getOnClickIgnoreTimeMs.
   */
  public int onClickIgnoreTimeMs = 300;

  @Nullable
  public Drawable mImagePlaceholderDrawable;
  /**
   * When true, init does not create the image loader. Read from remote config and then from the
   * OVERRIDE_IMAGE_LOAD extra property.
   */
  public boolean mOverrideImageLoad;

  /**
   * Non-null only after setAndValidateBaseUrl accepted a URL whose host is the API host or a
   * subdomain of it. In getBaseUrl it replaces the protocol plus BASE_URL.
   */
  @Nullable
  public String mOverrideBaseUrl;
  public ConfigManager mConfigManager;

  /**
   * Lets onItemClick honour a listener's false return for non-organic items as well as organic
   * ones.
   */
  public boolean mShouldAllowNonOrganicClickOverride = false;

  /**
   * Read from the enabledRawDataResponse config key and the ENABLE_RAW_DATA_PROP extra property.
   */
  public boolean mIsEnabledRawDataResponse = false;

  /**
   * Changed only by the ENABLE_RAW_PROP_FULL extra property.
   */
  public boolean mIsEnabledFullRawDataResponse = false;

  @Nullable
  public TestHelperInternal.SdkEventsTestListener mSdkEventsTestListener;

  /**
   * Package name. When non-empty, clicked URLs open in that app instead of custom tabs or a
   * browser.
   */
  @Nullable
  public String mForceClickOnPackage;

  /**
   * Selects http over https in getUrlProtocol; it has no effect while a host override is set.
   */
  public boolean mUseHttp = false;

  /**
   * Bound to the main looper and handed out by getVisibilityMonitoringHandler.
   */
  public Handler mVisibilityMonitoringHandler = new Handler(Looper.getMainLooper());

  /**
   * Main-thread handler that init creates only when the SDK monitor app is installed; every
   * monitor call is posted through it.
   */
  public Handler mUiHandler;

  /**
   * createDataFormat builds both formats in UTC; mDefaultSdf stamps the event sent by
   * sendBridgeToKibana.
   */
  public SimpleDateFormat mReportEventDateFormat;

  public SimpleDateFormat mDefaultSdf;

  @Nullable
  public Gson mGson;

  /**
   * Extra request parameters copied into every fetched request. Parsed from the API_PARAMS extra
   * property, and given user.opt_out=true once limited ad tracking is seen.
   */
  @Nullable
  public Map<String, String> mApiParams;

  @Nullable
  public TaboolaApi mTaboolaApi;

  @NonNull
  public NetworkManager mNetworkManager;

  @NonNull
  public PublisherInfo mPublisherInfo;

  /**
   * Pending requests keyed by UUID. getFetchRecommendationsParams puts them in and
   * onSuccessfulResponse takes them out, so a reply can be matched to the placements it asked for.
   */
  public Map<String, TBRecommendationsRequest> mRequestMap = new HashMap<>();

  /**
   * Guards the stored user session, so a fetch reading it and a response writing it do not
   * interleave.
   */
  public final Object mUserSessionLock = new Object();

  /**
   * Assigned only when IntegrationVerifier is enabled, either in the constructor or by the
   * verifier lookup.
   */
  public IntegrationVerifier integrationVerifier;


  /**
   * Builds the date formats up front so sendBridgeToKibana can use them. The publisher id stays
   * unset until init runs or the four-argument constructor is used.
   */
  public TBPublisherApi(@NonNull NetworkManager networkManager,
      @NonNull ConfigManager configurationManager,
      @NonNull AdvertisingIdInfo advertisingIdInfo) {
    mNetworkManager = networkManager;
    mConfigManager = configurationManager;
    mAdvertisingIdInfo = advertisingIdInfo;
    createDataFormat();
    if (IntegrationVerifier.isEnabled()) {
      integrationVerifier = Taboola.getTaboolaImpl().getIntegrationVerifier();
    }
  }

  /**
   * Same as the three-argument constructor, but also records the publisher id; the two- and
   * three-argument init overloads reuse it.
   */
  public TBPublisherApi(@NonNull NetworkManager networkManager,
      @NonNull ConfigManager configurationManager,
      @NonNull String publisherId,
      @NonNull AdvertisingIdInfo advertisingIdInfo) {
    this(networkManager, configurationManager, advertisingIdInfo);
    mPublisherId = publisherId;
  }

  /**
   * Drops the listeners, the client, the image overrides and the TaboolaApi reference, and cancels
   * posted monitor work. Afterwards getAppContext returns null and isInitialized is false until
   * init runs again.
   */
  public void clear() {
    Log.d(TAG, mPublisherId + ", clear() called ");

    mOnClickListener = null;
    mSdkEventsTestListener = null;
    mRecommendationsAPI = null;
    mImagePlaceholderDrawable = null;
    mOverrideImageLoad = false;
    mOverrideBaseUrl = null;
    mTaboolaApi = null;
    if (mUiHandler != null) {
      mUiHandler.removeCallbacksAndMessages(null);
      mUiHandler = null;
    }
  }

  /**
   * Works with the application context, so no Activity is kept. Remote config is read first and
   * extra properties second, so an extra property overwrites a config-derived field. The image
   * loader is created only if, after both steps, image loading is not overridden.
   */
  @MainThread
  public TBPublisherApi init(@NonNull Context context,
      @NonNull String publisherId,
      @NonNull String apiKey,
      @Nullable Map<String, String> extraProperties) {
    Context appContext = context.getApplicationContext();
    mTaboolaApi = TaboolaApi.getInstance();
    mTaboolaApi.updateApplicationContext(appContext);
    initializeFeatures();
    setExtraProperties(extraProperties);
    if (!isOverrideImageLoad()) {
      mTaboolaApi.createPicasso(appContext);
    }

    // reInitNetworkClient below builds the client with the id stored here and whatever host
    // override the earlier steps kept.
    mPublisherId = publisherId;
    this.apiKey = apiKey;
    mPublisherInfo = new PublisherInfo(mPublisherId).setApiKey(apiKey);
    reInitNetworkClient();

    // The monitor handler is created once and reused across repeated init calls.
    if (MonitorUtils.isSdkMonitorInstalled(appContext)) {
      if (mUiHandler == null) {
        mUiHandler = new Handler(Looper.getMainLooper());
      }
      mTaboolaApi.initSdkMonitor(appContext);
    }

    if (IntegrationVerifier.isEnabled()) {
      initVerifier(appContext, publisherId);
    }
    return this;
  }

  /**
   * Stores the publisher id in the verifier's session data, then sends one verification request.
   * The request carries the SDK version, integration type 3 and the two network permissions
   * listed.
   */
  private void initVerifier(Context appContext, String publisherId) {
    IntegrationVerifier integrationVerifier = Taboola.getTaboolaImpl().getIntegrationVerifier();
    integrationVerifier.getSessionData().setPublisherId(publisherId);
    Bundle bundle = new Bundle();
    //Bundle of the SDK version data
    bundle.putString("Sdk_version_verification_key", "2.3.5");
    //Bundle for for the integration verifier
    bundle.putInt("integration_verifier_key_integrationType", 3);
    //Bundle for for the permission verifier
    bundle.putStringArrayList("permissionsVerification_key_permissions_list", new ArrayList<String>() {{
      add("android.permission.INTERNET");
      add("android.permission.ACCESS_NETWORK_STATE");
    }});
    integrationVerifier.verify(
        new VerificationRequest(appContext, bundle, new TestIDs(9, 2, 3, 4, 5)));
  }

  /**
   * Each lookup passes the field's current value as the default. The host setting goes through
   * setAndValidateBaseUrl, which may rebuild the network client.
   */
  private void initializeFeatures() {
    mShouldAllowNonOrganicClickOverride =
        mConfigManager.getConfigValue("allowNonOrganicClickOverride",
            mShouldAllowNonOrganicClickOverride);
    mIsEnabledRawDataResponse =
        mConfigManager.getConfigValue("enabledRawDataResponse",
            mIsEnabledRawDataResponse);
    mUseHttp = mConfigManager.getConfigValue("useHttp", mUseHttp);
    mForceClickOnPackage =
        mConfigManager.getConfigValue(PropertyResolver.resolve(ExtraProperty.FEATURE_FORCE_CLICK_ON_APP),
            mForceClickOnPackage);
    mOverrideImageLoad = mConfigManager.getConfigValue(PropertyResolver.resolve(ExtraProperty.OVERRIDE_IMAGE_LOAD),
        mOverrideImageLoad);
    setAndValidateBaseUrl(mConfigManager.getConfigValue(PropertyResolver.resolve(ExtraProperty.HOST_NAME),
        mOverrideBaseUrl));
  }

  /**
   * checkIsInitialize only logs. If there is no app context the method returns without calling the
   * listener.
   */
  public void fetchRecommendations(@NonNull final TBRecommendationsRequest recommendationsRequest,
      final TBRecommendationRequestCallback listener) {
    // nextInt(100) yields 0 to 99 and the test passes for 0 through 5, so about six fetches in a
    // hundred also send the init event on a new background thread.
    int gKibanaAbRatio = 5;
    if (new Random().nextInt(100) <= gKibanaAbRatio) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          sendBridgeToKibana();
        }
      }).start();
    }
    checkIsInitialize();

    Context context = getAppContext();
    if (context == null) {
      return;
    }
    if (IntegrationVerifier.isEnabled()) {
      verifyRecommendationsRequest(recommendationsRequest);
    }
    // The session comes from shared preferences; setUserSession writes it after each successful
    // response.
    recommendationsRequest.setUserSession(getUserSession());
    recommendationsRequest.setAppType(MOBILE);
    recommendationsRequest.setApiKey(apiKey);

    addGdprInfo(recommendationsRequest);

    recommendationsRequest.setAppName(SdkDetailsHelper.getApplicationName(context));

    // A missing view id is filled with the current time in milliseconds as text.
    if (TextUtils.isEmpty(recommendationsRequest.getViewId())) {
      recommendationsRequest.setViewId(String.valueOf(System.currentTimeMillis()));
    }

    String sdkDetail = SdkDetailsHelper.createSdkJsonString(context, null, "Taboola Android SDK - API");
    recommendationsRequest.setAdditionalData(sdkDetail);

    // The opt-out goes into the shared mApiParams map, so it stays for every later fetch from this
    // instance.
    if (mAdvertisingIdInfo.isLimitedAdTrackingEnabled()) {
      if (mApiParams == null) {
        mApiParams = new HashMap<>();
      }
      mApiParams.put("user.opt_out", "true");
    }

    // Runs after the opt-out step, so user.opt_out is copied into this request too.
    if (mApiParams != null) {
      for (String key : mApiParams.keySet()) {
        recommendationsRequest.setApiParam(key, mApiParams.get(key));
      }
    }

    // Sending waits until the advertising id is known, which may happen later on a callback.
    waitForAdvertisingIdAndFetchRecommendations(recommendationsRequest, listener, context);

  }

  /**
   * Records fetchRecommendations as a non-init call for order tracking. Then it verifies the
   * number of placements, runs one publisher-config check per placement with its name and rec
   * count, and checks the request's source URL.
   */
  private void verifyRecommendationsRequest(@NonNull TBRecommendationsRequest recommendationsRequest) {
    HashMap<String, TBPlacementRequest> placementRequests =
        recommendationsRequest.getPlacementRequests();
    integrationVerifier.getSessionData().setPublisherId(getPublisherId());
    integrationVerifier.getTestsManager().getMethodCallOrderTracker().rememberNonInitApiMethodCall(3,
        "fetchRecommendations");

    Bundle bundle = new Bundle();
    //Bundle for for the integration verifier
    bundle.putInt("integration_verifier_key_integrationType", 3);
    bundle.putInt("sensiblePlacementNumber_numberOfSetPlacements", placementRequests.size());
    integrationVerifier.verify(
        new VerificationRequest(bundle, new TestIDs(10)));

    for (TBPlacementRequest tbPlacementRequest : placementRequests.values()) {
      Bundle publisherConfigBundle = new Bundle();
      PublisherConfigParams_API params = new PublisherConfigParams_API(getPublisherId(),
          getApiKey(),
          tbPlacementRequest.getName(),
          tbPlacementRequest.getRecCount(),
          recommendationsRequest.getSourceType());
      publisherConfigBundle.putSerializable("publisherConfigurationTest_key_configuration_params", params);
      publisherConfigBundle.putInt("integration_verifier_key_integrationType", 3);
      integrationVerifier.verify(
          new VerificationRequest(publisherConfigBundle, new TestIDs(6, 7)));
    }

    Bundle urlCheckBundle = new Bundle();
    urlCheckBundle.putSerializable("crawlingUrlTest_key_crawling_url", recommendationsRequest.getSourceUrl());
    urlCheckBundle.putInt("integration_verifier_key_integrationType", 3);
    integrationVerifier.verify(
        new VerificationRequest(getAppContext(), urlCheckBundle, new TestIDs(8)));
  }

  /**
   * Handles three cases. A null id triggers an async lookup, and the fetch proceeds from either
   * callback, with or without a device id. An empty id means none is available, so the fetch
   * proceeds without it. Otherwise the cached id is set as the device id.
   */
  private void waitForAdvertisingIdAndFetchRecommendations(@NonNull final TBRecommendationsRequest recommendationsRequest,
      final TBRecommendationRequestCallback listener,
      Context context) {
    String googlePlayId = mAdvertisingIdInfo.getAdvertisingId();
    if (googlePlayId == null) {

      mAdvertisingIdInfo
          .updateAdvertisingIdAsync(context, new AdvertisingIdInfo.AdvertisingIdCallback() {
            @Override
            public void onIdRetrieved(String advertisingId) {
              recommendationsRequest.setDeviceId(advertisingId);
              actuallyFetchRecommendations(recommendationsRequest, listener);
            }

            @Override
            public void onIdUnavailable() {
              actuallyFetchRecommendations(recommendationsRequest, listener);
            }

          });
    } else if (TextUtils.isEmpty(googlePlayId)) {
      actuallyFetchRecommendations(recommendationsRequest, listener);
    } else {
      recommendationsRequest.setDeviceId(googlePlayId);
      actuallyFetchRecommendations(recommendationsRequest, listener);
    }
  }

  /**
   * Consent fields are added only when the stored subject-to-GDPR value is "true" in any letter
   * case; any other value adds nothing.
   */
  private void addGdprInfo(@NonNull TBRecommendationsRequest recommendationsRequest) {
    String subjectToGdpr = GDPRUtils.getSubjectToGdpr(getAppContext());
    if (subjectToGdpr.toLowerCase().equals("true")) {
      recommendationsRequest.setIABSubjectToGdpr(subjectToGdpr);
      recommendationsRequest.setIABDaisyBit(GDPRUtils.getConsentString(getAppContext()));
    }
  }

  /**
   * Fails with INTERNAL_1 when the kill switch is on. Otherwise each request gets a fresh UUID,
   * which keys mRequestMap and is sent as req_id. The final URL goes to the monitor on both
   * outcomes. Exceptions thrown while handling the reply reach the listener as a failure with the
   * exception message. If mRecommendationsAPI is null, nothing is sent and the listener is not
   * called.
   */
  private void actuallyFetchRecommendations(@NonNull final TBRecommendationsRequest recommendationsRequest,
      final TBRecommendationRequestCallback listener) {
    // Kill switch check
    if (Taboola.getTaboolaImpl().isKillSwitchEnabled(null)) {
      if (listener != null) {
        listener.onRecommendationsFailed(new Throwable("INTERNAL_1"));
      }
      Logger.e(TAG, "fetchContent | INTERNAL_1");
      return;
    }
    if (mRecommendationsAPI != null) {
      final String requestUuid = UUID.randomUUID().toString();
      DynamicRequest request =
          mRecommendationsAPI.fetchRecomendations(getFetchRecommendationsParams(recommendationsRequest, requestUuid));
      final String requestUrl = request.getFinalUrl();
      request.execute(new HttpManager.NetworkResponse() {
        @Override
        public void onResponse(HttpResponse response) {
          Logger.d(TAG, "request url : " + requestUrl);
          sendUrlToMonitorIfEnabled(requestUrl);
          try {
            onSuccessfulResponse(response.mMessage, requestUuid, listener);

          } catch (Exception e) {
            if (listener != null) {
              listener.onRecommendationsFailed(new Throwable(e.getMessage()));
            }
          }
        }

        @Override
        public void onError(HttpError error) {
          sendUrlToMonitorIfEnabled(requestUrl);
          if (listener != null) {
            listener.onRecommendationsFailed(new Throwable(error.toString()));
          }
        }
      });
    }

  }

  /**
   * Records the request under its UUID before building its parameters. A monitor override string
   * "count=3&foo" sets count to 3 and skips foo, which has no value; "a=1=2" sets a to 1 because
   * only the first two pieces are used.
   */
  @NonNull
  private Map<String, String> getFetchRecommendationsParams(@NonNull TBRecommendationsRequest recommendationsRequest,
      String requestUuid) {
    mRequestMap.put(requestUuid, recommendationsRequest);
    Map<String, String> params = recommendationsRequest.generateQueryParameters();
    // the SDK monitor may override url params ("key=value" pairs joined by '&')
    if (isSdkMonitorEnabled() && mTaboolaApi.isShouldMonitorNetwork()) {
      TBUrlParamsChange urlParamsChange = (TBUrlParamsChange) mTaboolaApi.getFeature(3);
      if (urlParamsChange != null && !TextUtils.isEmpty(urlParamsChange.getParams())) {
        String[] changedParams = urlParamsChange.getParams().split("&");
        for (String changedParam : changedParams) {
          String[] keyValue = changedParam.split("=");
          if (keyValue.length < 2) {
            continue;
          }
          params.put(keyValue[0], keyValue[1]);
        }
      }
    }
    params.put(REQUEST_ID_KEY, requestUuid);
    return params;
  }

  /**
   * Builds a one-off JSON event and hands it to the network manager's handler. It holds SDK
   * details, the device id or "undefined", the publisher id, the API key, a UTC timestamp, the
   * mobileInit event name, the feature flags, any API params and the config as a string. Any
   * exception is only logged, so this background send never affects the fetch.
   */
  private void sendBridgeToKibana() {
    try {

      JSONObject kibanaData = new JSONObject();
      // Recreates the formats if the field is null; the constructor normally creates them.
      if (mDefaultSdf == null) {
        createDataFormat();
      }
      String durtionDateStr = mDefaultSdf.format(new Date());
      String oId = mAdvertisingIdInfo.getAdvertisingId();

      kibanaData
          .put(ADDITIONAL_DATA, SdkDetailsHelper.createSdkDetailsJSON(getAppContext(), null, "Taboola Android SDK - API"));
      kibanaData.put(DEVICE, TextUtils.isEmpty(oId) ? "undefined" : oId);
      kibanaData.put(PUBLISHER_ID, mPublisherId);
      kibanaData.put(API_KEY, apiKey);
      kibanaData.put(TIMESTAMP, durtionDateStr);
      kibanaData.put(EVENT, MOBILE_INIT);
      kibanaData.put(SHOULD_ALLOW_NON_ORGANIC_CLICK_OVERRIDE, mShouldAllowNonOrganicClickOverride);
      kibanaData.put(IS_ENABLED_RAW_DATA_RESPONSE, mIsEnabledRawDataResponse);
      kibanaData.put(USE_HTTP, mUseHttp);
      if (mApiParams != null) {
        kibanaData.put(API_PARAMS, new JSONObject(mApiParams));
      }
      kibanaData.put("taboolaConfig", mConfigManager.getConfigurationAsJsonString());

      mNetworkManager.getKibanaHandler().sendEvent(kibanaData);
    } catch (Exception e) {
      Logger.e(TAG, "sendEventToKibana " + e.getMessage());
    }
  }

  /**
   * The first pattern gives the UTC date and time with milliseconds and a literal Z suffix; the
   * second gives only the time of day.
   */
  private void createDataFormat() {
    mDefaultSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    mDefaultSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    mReportEventDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    mReportEventDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Parses a comma-separated list of key=value pairs; keys are trimmed, values are not. "a=1, b=2"
   * gives a→1 and b→2. "k" gives k with an empty value, "=v" is skipped because its key is empty,
   * and "a=1=2" keeps only 1. Any exception yields an empty map.
   */
  private Map<String, String> getApiParams(@NonNull String paramsString) {
    try {
      Map<String, String> paramsMap = new HashMap<String, String>();
      String[] apiParams = paramsString.split(",");
      for (String apiParam : apiParams) {
        String[] split = apiParam.split("=");
        if (split.length != 0) {
          if (split.length == 1) {
            Log.w(TAG, "getApiParams: key: " + split[0] + " has an empty value");
            paramsMap.put(split[0].trim(), "");
            continue;
          } else if (TextUtils.isEmpty(split[0])) {
            Log.w(TAG, "getApiParams: key is missing");
            continue;
          }
          paramsMap.put(split[0].trim(), split[1]);
        }
      }
      return paramsMap;
    } catch (Exception e) {
      Log.e(TAG, "getApiParams() | invalid params");
      return new HashMap<String, String>(0);
    }
  }

  /**
   * Returns a new mutable map, so getNotifyClickRequestParams can add item fields to it. The
   * session is read fresh from storage on each call.
   */
  @NonNull
  private Map<String, String> getPlacementDescriptionParams(@NonNull final String responseId) {
    Map<String, String> params = new HashMap<>();
    params.put(RESPONSE_ID, responseId);
    params.put(RESPONSE_SESSION, getUserSession());
    params.put(APP_TYPE, "mobile");
    params.put(APP_APIKEY, apiKey);
    return params;
  }

  private String getUrlProtocol() {
    return mUseHttp ? HTTP_PREFIX : HTTPS_PREFIX;
  }

  /**
   * Needs a publisher id, because the base URL ends with it; without one, any existing client is
   * kept unchanged.
   */
  private void reInitNetworkClient() {
    if (!TextUtils.isEmpty(mPublisherId)) {
      mRecommendationsAPI = new RecommendationsAPI(mNetworkManager, getBaseUrl(mPublisherId));
    }
  }

  /**
   * Example: with no override and mUseHttp false, publisher "pub" gives "https" + BASE_URL +
   * "pub/". With an accepted override, the publisher id and a slash are appended to the override
   * string directly.
   */
  @NonNull
  private String getBaseUrl(@NonNull String publisherName) {
    return new StringBuilder(TextUtils.isEmpty(mOverrideBaseUrl) ? getUrlProtocol() + BASE_URL :
        mOverrideBaseUrl)
        .append(publisherName)
        .append("/")
        .toString();
  }

  /**
   * Read under the lock shared with setUserSession; the stored value is keyed by publisher id.
   */
  private String getUserSession() {
    synchronized (mUserSessionLock) {
      return SharedPrefUtil.getUserSession(getAppContext(), mPublisherId);
    }
  }

  /**
   * Only logs an error with a stack trace; callers carry on either way.
   */
  private void checkIsInitialize() {
    Context context = getAppContext();
    if (context == null || TextUtils.isEmpty(mPublisherId)) {
      Log.e(TAG, "TaboolaApi is not properly initialized, did you forget to call init() ?",
          new Exception());
    }
  }

  /**
   * Zero leaves the placement's own rec count unchanged.
   */
  public void getNextBatchForPlacement(@NonNull TBPlacement placement,
      TBRecommendationRequestCallback callback) {
    getNextBatchForPlacement(placement, 0, callback);
  }

  /**
   * Uses the follow-up request that onSuccessfulResponse stored on the placement, so only
   * placements returned by a fetch can be paged. It refreshes only the session and does not add
   * the GDPR, app or advertising-id data that fetchRecommendations adds.
   */
  public void getNextBatchForPlacement(@NonNull TBPlacement placement,
      int numberOfRecs,
      final TBRecommendationRequestCallback callback) {
    checkIsInitialize();
    if (IntegrationVerifier.isEnabled())
      integrationVerifier.getTestsManager().getMethodCallOrderTracker().rememberNonInitApiMethodCall(
          3, "getNextBatchForPlacement");
    if (placement == null) {
      Logger.e(TAG, "getNextBatchForPlacement() : placement is null - not fetching.");
      if (callback != null) {
        callback.onRecommendationsFailed(new Throwable("placement is null"));
      }
      return;
    }
    TBRecommendationsRequest tbRecommendationsRequest = placement.getNextBatchRequest();
    tbRecommendationsRequest.setUserSession(getUserSession());
    // A positive count is set on the first placement request the map iteration returns.
    if (numberOfRecs > 0) {
      ((TBPlacementRequest) tbRecommendationsRequest.getPlacementRequests()
          .values().iterator().next()).setRecCount(numberOfRecs);
    }
    actuallyFetchRecommendations(tbRecommendationsRequest, callback);
  }

  @Nullable
  public String getPublisherId() {
    return mPublisherId;
  }

  public String getApiKey() {
    return apiKey;
  }

  // Example: data.put("br", Build.BRAND);
  public void reportClientEvent(String type, Map<String, String> data, String secretKey,
      String itemId) {
    // The key is hashed with SHA-256 and compared, ignoring case, with a fixed digest. On a
    // mismatch or an empty type the event is dropped with only a log. Otherwise the caller's own
    // data map gets the type under extraParam and is sent as a Generic event with the current
    // session and the item id.
    String hashedKey = SecurityUtils.getSHA256(secretKey);

    // only callers holding the matching secret key may report events
    if (!hashedKey.toLowerCase().equalsIgnoreCase(
        "ecbab80833a2f822e1262ced36ca7e7d84e033586d75f5e2f8091f2e8dc81a75")) {
      Logger.d(TAG, "reportEvent wrong password");
      return;
    }
    if (TextUtils.isEmpty(type)) {
      Logger.e(TAG, "reportEvent missing type param");
      return;
    }
    data.put("extraParam", type);
    TaboolaMobileEvent event = new TaboolaMobileEvent("Generic", data);
    SessionInfo sessionInfo = new SessionInfo(getUserSession(), itemId);
    Taboola.getTaboolaImpl().reportTaboolaEvent(mPublisherInfo, sessionInfo, event);
  }

  /**
   * Calls the test hook, sends the availability notification when a client exists, then fires the
   * "i" pixels of every item. The notification result is only logged.
   */
  @Keep
  public void onPlacementAvailable(String responseId, TBPlacement placement) {
    if (mSdkEventsTestListener != null) {
      mSdkEventsTestListener.onAvailable();
    }

    final Map<String, String> params = getPlacementDescriptionParams(responseId);

    if (mRecommendationsAPI != null) {
      DynamicRequest request = mRecommendationsAPI.notifyAvailable(params);
      final String requestUrl = request.getFinalUrl();
      request.execute(new HttpManager.NetworkResponse() {
        @Override
        public void onResponse(HttpResponse hr) {
          sendUrlToMonitorIfEnabled(requestUrl);
          Logger.d(TAG, "onPlacementAvailable notification successfully sent");
        }

        @Override
        public void onError(HttpError error) {
          sendUrlToMonitorIfEnabled(requestUrl);
          Logger.e(TAG, "onPlacementAvailable notification failed " + error);
        }
      });
    }
    // Items with no pixel map or an empty one are skipped. A map without the key passes null,
    // which sendTrackingPixel ignores.
    for (TBRecommendationItem item : placement.getItems()) {
      Map<String, List<String>> pixelMap = item.getTrackingPixelMap();
      if (pixelMap != null && !pixelMap.isEmpty()) {
        sendTrackingPixel(pixelMap.get(PIXEL_EVENT_AVAILABLE), PIXEL_EVENT_AVAILABLE);
      }
    }
  }

  /**
   * Runs in this order: monitor notice, pre-click report, click pixels, then the listener decides
   * how the click is handled.
   */
  @Keep
  public void onItemClick(final Context context, final String placementName,
      final String responseId, final String itemId, final String clickUrl, boolean isOrganic,
      final String itemType, final List<String> trackingPixelUrls) {

    if (isSdkMonitorEnabled()) {
      mUiHandler.post(new Runnable() {
        @Override
        public void run() {
          getSdkMonitorManager().sendApiClicked(responseId);
        }
      });
    }

    mNetworkManager.getTrackingHandler()
        .reportPreClick(context.getApplicationContext(), mPublisherId,
            clickUrl, "Taboola Android SDK - API");

    sendTrackingPixel(trackingPixelUrls, PIXEL_EVENT_CLICK);

    // The default is to open the URL. If the listener returns false, an organic item, or any item
    // when non-organic override is allowed, only gets a server click notification and is not
    // opened; any other item is opened anyway.
    boolean shouldHandleClick = true;
    if (mOnClickListener != null) {
      shouldHandleClick = mOnClickListener.onItemClick(placementName, itemId, clickUrl, isOrganic);
    }

    if (shouldHandleClick) {
      openUrlInTabsOrBrowser(context, clickUrl);
    } else if (isOrganic || mShouldAllowNonOrganicClickOverride) {
      notifyClick(responseId, itemType, itemId);
    } else {
      Logger.d(TAG,
          "onItemClick: Performing default click action even though click handler returned “false”."
              + "Can only override default click action for organic items");
      openUrlInTabsOrBrowser(context, clickUrl);
    }

  }

  /**
   * Same flow as onPlacementAvailable, but for visibility: it uses the visible notification and
   * the "vi" pixels.
   */
  @Keep
  public void onPlacementVisible(String responseId, TBPlacement placement) {
    if (mSdkEventsTestListener != null) {
      mSdkEventsTestListener.onVisible();
    }

    final Map<String, String> params = getPlacementDescriptionParams(responseId);

    if (mRecommendationsAPI != null) {
      DynamicRequest request = mRecommendationsAPI.notifyVisible(params);
      final String requestUrl = request.getFinalUrl();
      request.execute(new HttpManager.NetworkResponse() {
        @Override
        public void onResponse(HttpResponse hr) {
          sendUrlToMonitorIfEnabled(requestUrl);
          Logger.d(TAG, "onPlacementVisible notification successfully sent");
        }

        @Override
        public void onError(HttpError error) {
          sendUrlToMonitorIfEnabled(requestUrl);
          Logger.e(TAG, "onPlacementVisible notification failed " + error);
        }
      });
    }

    for (TBRecommendationItem item : placement.getItems()) {
      Map<String, List<String>> pixelMap = item.getTrackingPixelMap();
      if (pixelMap != null && !pixelMap.isEmpty()) {
        sendTrackingPixel(pixelMap.get(PIXEL_EVENT_VISIBLE), PIXEL_EVENT_VISIBLE);
      }
    }
  }

  /**
   * Called only when the publisher's listener took over the click, so the server still learns of
   * it.
   */
  private void notifyClick(String response_id, String item_type, String item_id) {
    if (mRecommendationsAPI != null) {
      DynamicRequest request = mRecommendationsAPI
          .notifyClick(getNotifyClickRequestParams(response_id, item_type, item_id));
      final String requestUrl = request.getFinalUrl();
      request.execute(new HttpManager.NetworkResponse() {
        @Override
        public void onResponse(HttpResponse hr) {
          sendUrlToMonitorIfEnabled(requestUrl);
          Logger.d(TAG, "onItemClick notification successfully sent");
        }

        @Override
        public void onError(HttpError error) {
          sendUrlToMonitorIfEnabled(requestUrl);
          Logger.e(TAG, "onItemClick notification failed " + error);
        }
      });
    }
  }

  /**
   * Adds item.type and item.id to the four base parameters, six entries in all.
   */
  @NonNull
  private Map<String, String> getNotifyClickRequestParams(String responseId, String type, String id) {
    Map<String, String> params = getPlacementDescriptionParams(responseId);
    params.put(ITEM_TYPE, type);
    params.put(ITEM_ID, id);
    return params;
  }

  /**
   * Sends a GET for each non-empty URL. The pixel type only labels the success log, and the URL
   * goes to the monitor whether the request succeeds or fails.
   */
  private void sendTrackingPixel(List<String> trackingPixelUrls, final String pixelType) {
    if (trackingPixelUrls != null) {
      for (final String pixelUrl : trackingPixelUrls) {
        if (!TextUtils.isEmpty(pixelUrl)) {
          mNetworkManager.getHttpManager().get(pixelUrl, new HttpManager.NetworkResponse() {

            @Override
            public void onResponse(HttpResponse hr) {
              sendUrlToMonitorIfEnabled(pixelUrl);
              Logger.d(TAG, pixelType + " Pixel fired on: " + pixelUrl);
            }

            @Override
            public void onError(HttpError error) {
              sendUrlToMonitorIfEnabled(pixelUrl);
            }
          });
        }
      }
    }
  }

  /**
   * The checks keep posts off mUiHandler unless the monitor was found, since init creates the
   * handler only in that case.
   */
  public void sendUrlToMonitorIfEnabled(final String url) {
    if (isSdkMonitorEnabled() && mTaboolaApi.isShouldMonitorNetwork()) {
      mUiHandler.post(new Runnable() {
        @Override
        public void run() {
          mTaboolaApi.sendUrlToMonitor(url);
        }
      });
    }
  }

  /**
   * Looks up the request by UUID and removes it. Each placement in the response is paired with the
   * request's placement of the same name, or with the first one if none matches. That request's
   * availability flag is stored on the placement and decides whether the "i" pixels fire now. Each
   * placement also gets its name and next-batch request here, which getNextBatchForPlacement
   * relies on.
   */
  private void onSuccessfulResponse(String response, String requestUuId, final TBRecommendationRequestCallback listener) {

    final TBRecommendationsRequest recommendationsRequest = mRequestMap.get(requestUuId);
    mRequestMap.remove(requestUuId);

    final TBRecommendationsResponse
        recResponse = new TypeAdapterTBRecommendationResponse()
        .deserializeTBRecommendationsResponse(mPublisherId, response);

    for (final Map.Entry<String, TBPlacement> iterator : recResponse.getPlacementsMap().entrySet()) {
      final TBPlacement placement = iterator.getValue();
      TBPlacementRequest placementRequest = recommendationsRequest.getPlacementRequests().get(iterator.getKey());
      if (placementRequest == null) {
        // fall back to the first placement request
        placementRequest = recommendationsRequest.getPlacementRequests().values().iterator().next();
      }
      boolean available = placementRequest.getAvailable();
      placement.setHasReportedAvailability(available);

      if (available) {
        for (TBRecommendationItem item : placement.getItems()) {
          Map<String, List<String>> pixelMap = item.getTrackingPixelMap();
          if (pixelMap != null && !pixelMap.isEmpty()) {
            sendTrackingPixel(pixelMap.get(PIXEL_EVENT_AVAILABLE), PIXEL_EVENT_AVAILABLE);
          }
        }
      }

      placement.setNextBatchRequest(recommendationsRequest.createNextBatchRequest(iterator.getKey()));
      placement.setName(iterator.getKey());

      if (isSdkMonitorEnabled()) {
        mUiHandler.post(new Runnable() {
          @Override
          public void run() {
            Messenger messenger = new Messenger(placement.getApiMonitorHandler());
            MonitorManager monitorManager = getSdkMonitorManager();
            monitorManager.sendApiReceived(placement.getId(), placement.getName(), messenger);
            monitorManager.sendApiProperties(placement.getId(), generateMonitorDebugParams(recommendationsRequest));
          }
        });
      }
    }

    // The session from this response is stored before the listener runs, so a fetch started from
    // the callback already carries it.
    setUserSession(recResponse.getSession());
    listener.onRecommendationsFetched(recResponse);


  }

  /**
   * The request's query parameters plus the publisher id, sent to the monitor as debug properties.
   */
  private HashMap<String, String> generateMonitorDebugParams(@NonNull TBRecommendationsRequest recommendationsRequest) {
    HashMap<String, String> hashMap = recommendationsRequest.generateQueryParameters();
    hashMap.put("publisher", mPublisherId);
    return hashMap;
  }

  /**
   * Session and timestamp are both written under the lock that getUserSession also takes.
   */
  private void setUserSession(String session) {
    synchronized (mUserSessionLock) {
      Context context = getAppContext();
      SharedPrefUtil.setUserSession(context, session, mPublisherId);
      SharedPrefUtil.setUserSessionTimestamp(context, System.currentTimeMillis(), mPublisherId);
    }
  }

  /**
   * Null before init and after clear, because the context is held by the TaboolaApi instance.
   */
  @Nullable
  @VisibleForTesting
  public Context getAppContext() {
    if (mTaboolaApi == null) {
      return null;
    }
    return mTaboolaApi.getApplicationContext();
  }

  @Nullable
  public Drawable getImagePlaceholder() {
    return mImagePlaceholderDrawable;
  }

  public int getOnClickIgnoreTimeMs() {
    return onClickIgnoreTimeMs;
  }

  @Nullable
  public Handler getVisibilityMonitoringHandler() {
    return mVisibilityMonitoringHandler;
  }

  public boolean isEnabledFullRawDataResponse() {
    return mIsEnabledFullRawDataResponse;
  }

  public boolean isEnabledRawDataResponse() {
    return mIsEnabledRawDataResponse;
  }

  /**
   * True only when a client was built, a publisher id is set and a context is available.
   */
  public boolean isInitialized() {
    return mRecommendationsAPI != null && !TextUtils.isEmpty(mPublisherId) && getAppContext() != null;
  }

  public boolean isOverrideImageLoad() {
    return mOverrideImageLoad;
  }

  public boolean isSdkMonitorEnabled() {
    if (mTaboolaApi == null) {
      return false;
    }
    return mTaboolaApi.isSdkMonitorEnabled();
  }

  public void setImageErrorListener(@NonNull TBImageErrorListener imageErrorListener) {
    checkIsInitialize();
    mTaboolaApi.setImageErrorListener(imageErrorListener);
  }

  @NonNull
  public TBPublisherApi setImagePlaceholder(@NonNull Drawable drawable) {
    checkIsInitialize();
    mImagePlaceholderDrawable = drawable;
    return this;
  }

  /**
   * While the monitor is active the argument is ignored and logging is set to DEBUG.
   */
  @NonNull
  public TBPublisherApi setLogLevel(int logLevel) {
    checkIsInitialize();
    Logger.setLogLevel(!isSdkMonitorEnabled() ? logLevel : Log.DEBUG);
    return this;
  }

  @NonNull
  public TBPublisherApi setOnClickIgnoreTimeMs(int onClickIgnoreTimeMs) {
    checkIsInitialize();
    this.onClickIgnoreTimeMs = onClickIgnoreTimeMs;
    return this;
  }

  @NonNull
  public TBPublisherApi setOnClickListener(@NonNull TaboolaOnClickListener onClickListener) {
    checkIsInitialize();
    mOnClickListener = onClickListener;
    return this;
  }

  public void setSdkEventsTestListener(
      @Nullable TestHelperInternal.SdkEventsTestListener sdkEventsTestListener) {
    mSdkEventsTestListener = sdkEventsTestListener;
  }

  private void openUrlInTabsOrBrowser(Context context, @NonNull String url) {
    // Using force click on package is mutually exclusive for other link opening methods
    // Include force click on package before, and separately from other link opening configurations.
    if (!TextUtils.isEmpty(mForceClickOnPackage)) {
      OnClickHelper.openUrlInApp(context, url, mForceClickOnPackage);
    } else {
      OnClickHelper.openUrlInTabsOrBrowser(context, url);
    }
  }

  /**
   * The popup is tried only for Activity contexts. If it is not shown, the URL opens like a
   * clicked item, including any forced package. The URL ends with the locale's country code, such
   * as "US".
   */
  public void handleAttributionClick(@NonNull Context context) {
    if (context == null) {
      Logger.e(TAG, "Attribution dialog can't be showed, Context is missing");
      return;
    }
    String formatUrl = "https://popup.cyratra.com/" + context.getResources().getConfiguration().locale.getCountry();
    boolean showAsDialog = false;
    if (context instanceof Activity) {
      showAsDialog = PopupHelper.openPopup(context, formatUrl);
    }

    if (!showAsDialog) {
      Logger.d(TAG, "can't to open as popup, so opening in browser");
      openUrlInTabsOrBrowser(context, formatUrl);
    }
  }

  private MonitorManager getSdkMonitorManager() {
    return mTaboolaApi.getSdkMonitorManager();
  }

  /**
   * Reuses the publisher id from the constructor; without one, reInitNetworkClient builds no
   * client.
   */
  @Keep
  @MainThread
  public TBPublisherApi init(Context context, String apiKey) {
    return init(context, mPublisherId, apiKey, null);
  }

  @Keep
  @MainThread
  public TBPublisherApi init(Context context, String apiKey, Map<String, String> extraProperties) {
    return init(context, mPublisherId, apiKey, extraProperties);
  }

  /**
   * The verifier is told about every call, even one with null or empty properties. Each recognised
   * key writes its field, with the publisher's value passed as the default to the config lookup.
   * Unrecognised keys are only logged.
   */
  @Keep
  public TBPublisherApi setExtraProperties(@Nullable Map<String, String> extraProperties) {
    IntegrationVerifierUtils.verifyExtraProperties(integrationVerifier, 3, extraProperties);
    if (extraProperties == null || extraProperties.isEmpty()) {
      return this;
    }
    checkIsInitialize();

    for (String key : extraProperties.keySet()) {
      String value = extraProperties.get(key);
      ExtraProperty extraProperty = ExtraProperty.getExtraProperty(key);
      switch (extraProperty) {
        case USE_HTTP_PROP:
          mUseHttp = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
          break;
        case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
          mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
          break;
        case ENABLE_RAW_DATA_PROP:
          mIsEnabledRawDataResponse = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
          break;
        case ENABLE_RAW_PROP_FULL:
          mIsEnabledFullRawDataResponse = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
          break;
        // The value goes through host validation, which may rebuild the network client.
        case HOST_NAME:
          setAndValidateBaseUrl(mConfigManager.getConfigValue(key, value));
          break;
        case OVERRIDE_IMAGE_LOAD:
          mOverrideImageLoad = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
          break;
        case FEATURE_FORCE_CLICK_ON_APP:
          mForceClickOnPackage = mConfigManager.getConfigValue(key, value);
          break;
        // Both the given string and the config string are parsed, and config entries win on
        // duplicate keys: "a=1,b=2" with config "b=3" gives a→1 and b→3. The result replaces
        // mApiParams as a whole.
        case API_PARAMS:
          Map<String, String> fetchedParams = getApiParams(mConfigManager.getConfigValue(key, value));
          Map<String, String> includedParams = getApiParams(value);
          includedParams.putAll(fetchedParams);
          mApiParams = includedParams;
          break;
        case UNRECOGNIZABLE:
          Logger.e(TAG, "setExtraProperties got unrecognized property. key = " + key);
          break;
        default:
          break;
      }
    }
    return this;
  }

  /**
   * Does nothing when the value equals the current override, which includes both being null. Only
   * a value that reaches the host test triggers reInitNetworkClient; an exception clears the
   * override and leaves the existing client in place.
   */
  private void setAndValidateBaseUrl(String configValue) {
    if (!TextUtils.equals(configValue, mOverrideBaseUrl)) {
      try {
        URI uri = new URI(configValue);
        String host = uri.getHost();
        // The leading dot means only "cyratra.com" itself or a subdomain of it passes. A host such
        // as "nottaboola.com" clears the override. A value with no host makes getHost() return
        // null, which the catch below turns into a cleared override.
        if (host.equals(TABOOLA_HOST) || host.endsWith("." + TABOOLA_HOST)) {
          mOverrideBaseUrl = configValue;
        } else {
          mOverrideBaseUrl = null;
        }
        reInitNetworkClient();
      } catch (Exception e) {
        Log.e(TAG, e.toString());
        mOverrideBaseUrl = null;
      }
    }
  }

  /**
   * Makes sure the TaboolaApi instance exists, so the context lookups in setExtraProperties work,
   * then applies the properties.
   */
  @Keep
  public void updateCurrentPublisher(@Nullable Map<String, String> properties) {
    if (mTaboolaApi == null) {
      mTaboolaApi = TaboolaApi.getInstance();
    }
    setExtraProperties(properties);
  }

  /**
   * Posts straight to mUiHandler, so it relies on init having created the handler for the monitor.
   */
  public void sendApiAvailable(final String id) {
    mUiHandler.post(new Runnable() {
      @Override
      public void run() {
        getSdkMonitorManager().sendApiAvailable(id);
      }
    });
  }

  /**
   * Same as sendApiAvailable, but for the visible event.
   */
  public void sendApiVisible(final String id) {
    mUiHandler.post(new Runnable() {
      @Override
      public void run() {
        getSdkMonitorManager().sendApiVisible(id);
      }
    });
  }
}
