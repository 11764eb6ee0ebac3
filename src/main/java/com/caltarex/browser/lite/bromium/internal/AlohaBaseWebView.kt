/*
 * Extends WebView with scroll tracking that publishes fling signals and with a height check that
 * decides whether a page is tall enough for an ad. overScrollBy pushes a value into bottomFling
 * and topFling on every call. onScrollChanged and onOverScrolled keep the last vertical offset and
 * a scrolled-to-bottom flag. The ad threshold is the longer screen side times a coefficient read
 * from the application config. Long clicks ask the page for the focused link through a handler
 * that holds the view only weakly, and destroy completes both streams.
 */
package com.caltarex.browser.lite.bromium.internal

import android.content.Context
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import com.caltarex.browser.lite.presentation.webview.DetectWebViewScrollTouchListener
import com.caltarex.common.managers.SecureState
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.displayWidth
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.loggers.log
import com.ioc.Ioc
import io.reactivex.processors.PublishProcessor
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlin.math.max

open class AlohaBaseWebView @JvmOverloads constructor(context: Context) :
    WebView(context),
    View.OnLongClickListener {

    @Inject
    lateinit var applicationConfigProvider: ApplicationConfigProvider

    private var scrolledToTheBottom = false
    private var scrollY = 0
    val bottomFling: PublishProcessor<Boolean> = PublishProcessor.create()
    val topFling: PublishProcessor<Boolean> = PublishProcessor.create()
    var webViewHitTestDataListener: WebViewHitTestDataListener? = null
    private val handler = AlohaBaseWebViewHandler(WeakReference(this))

    /**
     * This must be lazy because the initializer runs before the init block injects
     * applicationConfigProvider. A coefficient that cannot be parsed falls back to 1.25.
     */
    private val minScreenHeightCoefficientLazy = lazy {
        applicationConfigProvider.provideConfig().pagesAdConfig.minScreenHeightCoef.toFloatOrNull() ?: 1.25f
    }
    private val minScreenHeightCoefficient by minScreenHeightCoefficientLazy

    /**
     * Taking the longer display side keeps the threshold the same in either orientation.
     */
    private val screenHeightLazy = lazy { max(context.displayHeight(), context.displayWidth()) }
    private val screenHeight by screenHeightLazy

    init {
        Ioc.inject(this)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setOnLongClickListener(this)
    }

    private fun setScrolledToTheBottom(value: Boolean) {
        if (scrolledToTheBottom == value)
            return
        scrolledToTheBottom = value
    }

    /**
     * With a 1920 by 1080 display and a coefficient of 1.25, the threshold is 2400. A page height
     * of 2000 is then too small, and 2500 is not.
     */
    fun isPageTooSmallForAd(pageHeight: Int): Boolean {
        val isTooSmall = pageHeight < screenHeight * minScreenHeightCoefficient
        log("isPageTooSmallForAd = $isTooSmall, page height = $pageHeight, screenHeight = $screenHeight", "BottomAd")
        return isTooSmall
    }

    /**
     * Both fling streams are completed so subscribers are released along with the view. The view is
     * detached before it is destroyed.
     */
    override fun destroy() {
        removeFromSuperview()
        super.destroy()
        bottomFling.onComplete()
        topFling.onComplete()
    }

    fun goBackward() {
        goBack()
    }

    fun isScrolledToTheBottom(): Boolean = scrolledToTheBottom

    /**
     * Returning false leaves the long click unconsumed, so the view's default long-press handling
     * still runs after the link request is sent to the handler.
     */
    override fun onLongClick(v: View): Boolean {
        requestFocusNodeHref(handler.obtainMessage())
        return false
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        setScrolledToTheBottom(clampedY && this.scrollY > 0 && !isPageTooSmallForAd(scrollY))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollY = t
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        val isPageNotTooSmall = !isPageTooSmallForAd(scrollRangeY)
        // This counts as the bottom when scrollY is within one pixel of scrollRangeY, for example
        // 2999 to 3001 for a range of 3000.
        val bottomOfThePage = isPageNotTooSmall && scrollRangeY - 1 <= scrollY && scrollRangeY + 1 >= scrollY
        // The value is true only for a non-touch overscroll at the bottom of a tall enough page
        // while no tracked scroll gesture is in progress.
        bottomFling.onNext(
            !isPageTooSmallForAd(scrollRangeY) &&
                    !isTouchEvent &&
                    scrollRangeY > 0 &&
                    bottomOfThePage &&
                    !DetectWebViewScrollTouchListener.isInScrollingProcess

        )
        // Signals an upward overscroll of more than 20 pixels: true for a deltaY of -25, false for
        // -10.
        topFling.onNext(deltaY <= 0 && deltaY < -20)
        return super.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            maxOverScrollX,
            maxOverScrollY,
            isTouchEvent
        )
    }

    /**
     * Returns the enum ordinal: an HTTPS URL maps to SECURE, and any other URL maps to
     * HTTP_SHOW_WARNING.
     */
    fun securityLevelForWebContents(): Int {
        return (if (URLUtil.isHttpsUrl(url)) {
            SecureState.SECURE
        } else
            SecureState.HTTP_SHOW_WARNING).ordinal
    }

}
