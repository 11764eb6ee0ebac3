/*
 * Intercepts WebView resource loads for three purposes: to swap in replacement loader scripts or
 * templates, to add query parameters to recommendation requests, and to report requests to the trc
 * prefixes to a monitor. Its settings come from three features fetched by numeric key from the
 * shared singleton, and a missing feature skips its step. Each step that fetches a replacement
 * sets the working url to the fetched URL. Later checks, the monitor report and the final default
 * handling therefore all see the rewritten address. Replacement responses are opened with
 * HttpURLConnection and given to WebView as a stream.
 */
package com.taboola.android.js;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.taboola.android.monitor.TBMobileLoaderChange;
import com.taboola.android.monitor.TBOnlineTemplateChange;
import com.taboola.android.monitor.TBUrlParamsChange;
import com.taboola.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonitorWebViewClient extends WebViewClient {
    public final static String MOBILE_LOADER_JS = "mobile-loader.js";

    public final static String ONLINE_TEMPLATE_JS = "https://cdn.cyratra.com/shared/templateJS.html";
    public static final String GET_RECOMMENDATION_REQUEST_PATTERN = "http://trc.cyratra.com/.*/trc/3/json";
    public static final String GET_RECOMMENDATION_REQUEST_PATTERN_HTTPS = "https://trc.cyratra.com/.*/trc/3/json";
    public static final String TRC_PREFIX_HTTP = "http://trc.cyratra.com";
    public static final String TRC_PREFIX_HTTPS = "https://trc.cyratra.com";

    /**
     * On API 21 and later, the request object is reduced to its URL string so both overloads share
     * one path; the headers and method are not looked at.
     */
    @Nullable
    @Override
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    public static URI appendQueryToUri(String uriString, String params) throws URISyntaxException {
        URI uri = new URI(uriString);
        String newQuery = uri.getRawQuery();
        String encodedParams = new URI(null, null, null, params, null).getRawQuery();

        newQuery = (newQuery == null) ? encodedParams : newQuery + "&" + encodedParams;

        // The address is rebuilt from the raw components, so existing percent-escapes stay as they
        // are instead of being encoded a second time.
        StringBuilder sb = new StringBuilder();
        if (uri.getScheme() != null) {
            sb.append(uri.getScheme()).append(':');
        }
        if (uri.getRawAuthority() != null) {
            sb.append("//").append(uri.getRawAuthority());
        }
        if (uri.getRawPath() != null) {
            sb.append(uri.getRawPath());
        }
        sb.append('?').append(newQuery);
        if (uri.getRawFragment() != null) {
            sb.append('#').append(uri.getRawFragment());
        }
        return new URI(sb.toString());
    }

    /**
     * Order matters here. The loader swap runs first, and the template swap may then replace its
     * response. URL params are added only when no replacement was fetched, and the monitor sees
     * the final url. If any step fails, the failure is logged and that step is skipped.
     */
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = null;
        Pair<WebResourceResponse, URL> webResourceResponsePair;

        TBMobileLoaderChange mobileLoaderChange = (TBMobileLoaderChange) TaboolaJs.getInstance().getFeature(1);
        TBOnlineTemplateChange onlineTemplateChange = (TBOnlineTemplateChange) TaboolaJs.getInstance().getFeature(6);
        TBUrlParamsChange urlParamsChange = (TBUrlParamsChange) TaboolaJs.getInstance().getFeature(3);

        // This checks the requested url by its suffix. A feature with an empty loader URL leaves
        // the request untouched.
        if (mobileLoaderChange != null && needHandleLoaderUrl(url)) {
            try {
                webResourceResponsePair = null;
                if (!TextUtils.isEmpty(mobileLoaderChange.getMobileLoaderUrl())) {
                    webResourceResponsePair = getWebResourceResponse(new URL(mobileLoaderChange.getMobileLoaderUrl()));
                }
                if (webResourceResponsePair != null) {
                    webResourceResponse = webResourceResponsePair.first;
                    // From here on, later checks and the monitor test the replacement URL rather
                    // than the requested one.
                    url = webResourceResponsePair.second.toString();
                }
            } catch (Exception ex) {
                Logger.e(TaboolaJs.TAG, ex.getMessage());
            }
        }

        // This checks url, which the loader step may already have changed.
        if (onlineTemplateChange != null && needHandleOnlineTemplateUrl(url)) {
            try {
                webResourceResponsePair = null;

                if (!TextUtils.isEmpty(onlineTemplateChange.getOnlineTemplateUrl())) {
                    webResourceResponsePair = getWebResourceResponse(new URL(onlineTemplateChange.getOnlineTemplateUrl()));
                }
                if (webResourceResponsePair != null) {
                    webResourceResponse = webResourceResponsePair.first;
                    url = webResourceResponsePair.second.toString();
                }
            } catch (Exception ex) {
                Logger.e(TaboolaJs.TAG, ex.getMessage());
            }
        }

        if (webResourceResponse == null && urlParamsChange != null && needToAddUrlParams(url)) {
            try {
                webResourceResponsePair = handleUrlParams(url, urlParamsChange);
                if (webResourceResponsePair != null) {
                    webResourceResponse = webResourceResponsePair.first;
                    url = webResourceResponsePair.second.toString();
                }
            } catch (Exception ex) {
                Logger.e(TaboolaJs.TAG, ex.getMessage());
            }
        }

        // The url is percent-decoded as UTF-8 and reported with the current time in milliseconds.
        // A malformed escape throws, which only skips the report.
        if (needToSendToMonitor(url)) {
            try {
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                TaboolaJs.getInstance().sendUrlToMonitor(new Date().getTime(), decodedUrl);
            } catch (Exception ex) {
                Logger.e(TaboolaJs.TAG, ex.getMessage());
            }
        }

        if (webResourceResponse != null) {
            return webResourceResponse;
        }

        // When nothing was fetched, default handling runs with the url, which may have been
        // rewritten.
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Returns null when the feature has no params, so the caller leaves the request alone.
     * Otherwise it fetches the original URL with the params appended.
     */
    private Pair<WebResourceResponse, URL> handleUrlParams(String originalUrl, TBUrlParamsChange urlParamsChange) throws URISyntaxException, IOException {
        if (urlParamsChange == null || TextUtils.isEmpty(urlParamsChange.getParams())) {
            return null;
        }
        URI uri = MonitorWebViewClient.appendQueryToUri(originalUrl, urlParamsChange.getParams());
        URL url = new URL(uri.toString());

        return getWebResourceResponse(url);
    }

    @NonNull
    private Pair<WebResourceResponse, URL> getWebResourceResponse(URL url) throws IOException {
        WebResourceResponse webResourceResponse;
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        InputStream in;
        try {
            urlConnection.connect();
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            InputStream errorStream = urlConnection.getErrorStream();
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException ignored) {
                }
            }
            urlConnection.disconnect();
            throw e;
        }
        webResourceResponse = new WebResourceResponse("text/html", "UTF-8", in);
        return new Pair<>(webResourceResponse, url);
    }

    /**
     * This is a suffix match, so a loader URL with a query string after the file name does not
     * match.
     */
    public static boolean needHandleLoaderUrl(String originalUrl) {
        return originalUrl.endsWith(MOBILE_LOADER_JS);
    }

    public static boolean needHandleOnlineTemplateUrl(String originalUrl) {
        return originalUrl.startsWith(ONLINE_TEMPLATE_JS);
    }

    /**
     * lookingAt anchors only at the start, so anything may follow the json path, such as a query
     * string. The pattern is compiled again on every call.
     */
    public static boolean needToAddUrlParams(String originalUrl) {
        Pattern patternObj = Pattern.compile(GET_RECOMMENDATION_REQUEST_PATTERN_HTTPS + "|" + GET_RECOMMENDATION_REQUEST_PATTERN);

        Matcher matcher = patternObj.matcher(originalUrl);
        return matcher.lookingAt();
    }

    /**
     * A plain prefix test against both the http and https schemes.
     */
    public static boolean needToSendToMonitor(String originalUrl) {
        return originalUrl.startsWith(TRC_PREFIX_HTTPS) || originalUrl.startsWith(TRC_PREFIX_HTTP);
    }
}
