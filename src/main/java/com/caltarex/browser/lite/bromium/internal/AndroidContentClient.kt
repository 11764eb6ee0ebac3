/*
 * Connects one tab's WebView to the rest of the browser. The WebViewClient callbacks, inherited
 * through BaseContentClient, and the separate chromeClient object both update the AlohaTab given
 * by setTab and forward events to the TabClientListener given by setListener. Either may be null,
 * and events that arrive then are dropped on that side only. Login, certificate and location
 * prompts each build a new handler on the shared dialogPresenter. URLs with special schemes are
 * taken over before WebView loads them.
 */
package com.caltarex.browser.lite.bromium.internal

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.view.View
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.caltarex.browser.lite.bromium.abstraction.TabClientListener
import com.caltarex.browser.lite.bromium.implementations.AlohaState
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.common.ALOHA_SCHEME_PREFIX
import com.caltarex.common.browser.auth.AuthRequestHandler
import com.caltarex.common.browser.auth.HttpAuthCallback
import com.caltarex.common.browser.cookies.CookieManagerWorker
import com.caltarex.common.browser.locationpermission.LocationPermissionHandler
import com.caltarex.common.browser.presentation.dialogpresenter.DialogPresenterImplementation
import com.caltarex.common.browser.ssl.SSLErrorManager
import com.caltarex.common.browser.ssl.SslUtils
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.di.StringProvider
import com.caltarex.privacysetttings.service.HttpsRouter
import com.ioc.Lazy

/**
 * Client of a live tab's WebView: turns page, chrome, download and long-press events into the
 * tab's state and TabClientListener callbacks; login, certificate and location prompts go to their
 * dialogs over the main window.
 */
class AndroidContentClient(
    private val context: Context,
    private val secureStateManager: SecureStateManager,
    private val cookieManagerWorker: Lazy<CookieManagerWorker>,
    private val httpsRouter: Lazy<HttpsRouter>,
    private val stringProvider: StringProvider
) : BaseContentClient(), DownloadListener, WebViewHitTestDataListener {

    /**
     * Can be replaced or cleared at any time. While it is null, tab state is still updated but
     * listener events are lost.
     */
    private var currentListener: TabClientListener? = null
    /**
     * Only one presenter exists, so the auth, certificate and location dialogs of this tab all go
     * through it.
     */
    private val dialogPresenter = DialogPresenterImplementation()

    /**
     * The chrome client reads this on every event, so it always sees the latest setListener value.
     */
    val listener: TabClientListener?
        get() = currentListener

    fun setListener(listener: TabClientListener?) {
        currentListener = listener
    }

    /**
     * This is a separate object because WebChromeClient is a class and this class already extends
     * WebViewClient.
     */
    val chromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // The tab keeps the progress even when no listener is set.
            alohaTab?.setProgress(newProgress)
            listener?.onProgressChanged(newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            listener?.onTitleReceived(title)
        }

        override fun onReceivedTouchIconUrl(view: WebView, url: String?, precomposed: Boolean) {
            alohaTab?.touchIconUrl = url
        }

        // Returning true claims the popup. With no listener set, resultMsg is never used.
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            listener?.openPopupTab(resultMsg)
            return true
        }

        override fun onCloseWindow(window: WebView) {
            listener?.onCloseWindow()
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
            listener?.onShowVideoView(view, callback)
        }

        override fun onHideCustomView() {
            listener?.onHideCustomView()
        }

        // Returning false when no listener is set tells WebView the chooser was not handled.
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            val listener = listener ?: return false
            listener.openFileChooser(
                ValueCallback { paths -> filePathCallback.onReceiveValue(paths?.map { Uri.parse(it) }?.toTypedArray()) },
                fileChooserParams.acceptTypes.joinToString(",")
            )
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            // A fresh handler is made for each prompt, and it answers through the WebView's
            // callback.
            LocationPermissionHandler(dialogPresenter).requestLocationPermissions(origin, callback)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        alohaTab?.setStarted()
        listener?.onPageLoadStarted(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The property is copied to a local because Kotlin cannot smart-cast a mutable property
        // after the null check.
        val tab = alohaTab
        // A FAILED state set by onReceivedError must not be overwritten with LOADED, and no secure
        // state is reported for the error page.
        if (tab != null && !tab.isFailed()) {
            tab.setState(AlohaState.LOADED)
            secureStateManager.notifySecureStateChanged(tab.securityLevelForWebContents())
        }
        // The listener and the cookie worker hear about every finish, whether the load failed or
        // not.
        listener?.onPageLoaded(url)
        cookieManagerWorker.get().onPageLoaded()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors in sub-resources such as images or scripts do not mark the page failed.
        if (!request.isForMainFrame) return
        alohaTab?.setState(AlohaState.FAILED)
        listener?.onPageError()
        // A page that failed after an upgrade to https is shown the http warning instead.
        httpsRouter.get().onPageLoadError(request.url.toString())?.let { warningUrl ->
            alohaTab?.load(warningUrl)
        }
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String?, realm: String?) {
        // Credentials from the dialog go to handler.proceed, and dismissing the dialog calls
        // cancel. Host and realm are not passed on.
        AuthRequestHandler(dialogPresenter).processAuthRequest(object : HttpAuthCallback {
            override fun proceed(username: String, password: String) = handler.proceed(username, password)
            override fun cancel() = handler.cancel()
        })
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The callback gets true to go past the certificate error and false to abort the load.
        SSLErrorManager(dialogPresenter, SslUtils(), stringProvider).onSslError(error.url, error, ValueCallback {
            if (it) handler.proceed() else handler.cancel()
        })
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The checks run in order: the app's own scheme first, then external schemes, and only
        // then a normal load.
        val url = request.url.toString()
        if (url.startsWith(ALOHA_SCHEME_PREFIX)) {
            // The listener receives only the text after the prefix.
            listener?.onAlohaUrl(url.removePrefix(ALOHA_SCHEME_PREFIX))
            return true
        }
        // Both schemes are handed to other apps, and this tab does not load them.
        if (url.startsWith("intent:") || url.startsWith("market:")) {
            openExternally(url)
            return true
        }
        // The tab is told first, and returning false lets WebView load the URL in this tab.
        alohaTab?.onShouldOverrideUrlLoading(url)
        return false
    }

    private fun openExternally(url: String) {
        try {
            // parseUri throws URISyntaxException on a malformed URI, which is caught below.
            val intent = if (url.startsWith("intent:")) {
                // A page may open only what a browsable link may: no named component or selector.
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE).apply {
                    component = null
                    selector = null
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            // NEW_TASK is needed because context need not be an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // When no app can handle the intent, nothing opens and the page stays as it is.
            e.printStackTrace()
        } catch (e: java.net.URISyntaxException) {
            e.printStackTrace()
        }
    }

    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // Only the URL is forwarded. User agent, disposition, MIME type and length are dropped.
        listener?.download(url)
    }

    override fun onHitTestData(hitTestData: HitTestData) {
        listener?.onHitTestData(hitTestData)
    }
}
