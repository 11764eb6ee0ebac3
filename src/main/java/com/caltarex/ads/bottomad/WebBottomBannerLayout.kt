/*
 * A LinearLayout that hosts the view of the current bottom ad holder supplied by
 * BottomAdHolderFactory. In init it subscribes to two factory streams: each holder that arrives is
 * stored and its view added, and a true init-completed signal triggers reloadBottomAd. Reloading
 * empties and hides the layout, asks the view model whether a request is allowed, and only then
 * asks the factory for a new ad. Upward (negative) translation is forwarded to the holder for
 * impression tracking. Detaching destroys the holder's ad, while onDestroy disposes the
 * subscriptions.
 */
package com.caltarex.ads.bottomad

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltarex.ads.provider.BottomAdHolderFactory
import com.caltarex.baseads.bottomad.BottomAdHolder
import com.caltarex.extensions.cancelAnimator
import com.caltarex.extensions.gone
import com.caltarex.extensions.isVisible
import com.caltarex.extensions.visible
import io.reactivex.disposables.CompositeDisposable

@SuppressLint("ViewConstructor")
class WebBottomBannerLayout(
        context: Context,
        private val bottomAdViewModel: BottomAdViewModel,
        private val bottomAdHolderFactory: BottomAdHolderFactory) : LinearLayout(context) {

    private var currentAdHolder: BottomAdHolder? = null

    private val disposables = CompositeDisposable()

    init {
        clipChildren = false
        clipToPadding = false
        // Touches that no child handles end here, so they do not reach views behind the banner.
        setOnTouchListener { view, motionEvent -> true }
        disposables.addAll(
                bottomAdHolderFactory.getCurrentBottomAdHolderObservable().subscribe(
                        this::onCurrentBottomAdHolderAvailable,
                        {
                            it.printStackTrace()
                            // An RxJava error terminates this subscription, so no further holders
                            // are received after it.
                            clearBannerAd()
                        }
                ),
                bottomAdHolderFactory.getBottomAdHolderFactoryInitCompletedObservable().filter { it }.subscribe {
                    reloadBottomAd()
                }
        )
    }

    private fun addBannerView(view: View?) {
        // The holder's view must be non-null here, or the assertion throws.
        view!!.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(view)
    }

    private fun onCurrentBottomAdHolderAvailable(bottomAdHolder: BottomAdHolder) {
        currentAdHolder = bottomAdHolder
        addBannerView(bottomAdHolder.view)
    }

    fun reloadBottomAd() {
        removeAllViews()
        hide()
        val response = bottomAdViewModel.onAdRequested()
        // If the view model refuses the request, the layout stays empty and gone, and no ad is
        // requested.
        if (!response) {
            return
        }
        bottomAdHolderFactory.requestNewBottomAd(context, bottomAdViewModel)
    }

    fun getAdHeight(): Int {
        // This is 0 when the layout is not visible or has no holder. measuredHeight is meaningful
        // only after a measure pass.
        return if (this.isVisible())
            currentAdHolder?.view?.measuredHeight ?: 0
        else
            0
    }

    fun hide() {
        this.gone()
    }

    fun notifyTranslationChanged() {
        currentAdHolder?.onTranslationChanged()
    }

    fun onDestroy() {
        // Disposes both init subscriptions. The current holder's ad is destroyed separately, on
        // detach.
        disposables.clear()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearBannerAd()
    }

    fun requestNewAd() {
        // The old holder's ad is destroyed before a new one is requested.
        clearBannerAd()
        reloadBottomAd()
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)

        // Only an upward shift notifies the holder. For example, -50f forwards the change, while
        // 0f or 30f does not.
        if (translationY < 0f) {
            notifyTranslationChanged()
        }
    }

    fun show() {
        this.cancelAnimator()
        this.visible()
    }

    private fun clearBannerAd() {
        // Views are removed first, so the destroyed ad's view is no longer attached.
        // currentAdHolder itself stays set.
        this.removeAllViews()
        currentAdHolder?.destroyAd()
    }
}
