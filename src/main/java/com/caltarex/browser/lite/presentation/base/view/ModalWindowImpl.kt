/*
 * Provides a white full-screen overlay that loads one URL in a fresh tab on top of a root view.
 * createAndAttachTo adds it hidden, and presentView builds a tab through TabFactory, loads the URL
 * and stacks the web view under a progress spinner and an optional close button. hide reverses
 * this: it unsubscribes the tab and hides the view at once, then posts the rest of the teardown.
 * In that teardown it removes children, destroys the tab, clears listeners and detaches itself.
 * currentlyShown blocks a second presentView until that posted teardown has run, and tabsManager
 * must be injected before any tab is created.
 */
package com.caltarex.browser.lite.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.bromium.abstraction.TabProgressListener
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.bromium.internal.TabFactory
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.common.browser.presentation.ModalWindow
import com.caltarex.common.browser.presentation.ModalWindowListener
import com.caltarex.common.weak
import com.caltarex.extensions.addViewWithFrameLayout
import com.caltarex.extensions.density
import com.caltarex.extensions.gone
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.extensions.visible
import com.ioc.Ioc
import javax.inject.Inject

class ModalWindowImpl(context: Context) : FrameLayout(context), View.OnClickListener, ModalWindow {

    companion object {
        /**
         * The window starts gone and is shown only by presentView.
         */
        fun createAndAttachTo(rootView: ViewGroup): ModalWindowImpl {
            return ModalWindowImpl(rootView.context).apply {
                setBackgroundColor(Color.WHITE)
                gone()
                rootView.addViewWithFrameLayout(this)
            }
        }
    }

    private val closeButton: ImageButton
    /**
     * isPresent is cleared as soon as hide runs, while currentlyShown is reset only in the posted
     * cleanup.
     */
    var isPresent = false
    var currentTab: AlohaTab? = null
    val progressView: ProgressBar
    var titleListener: ModalWindowListener? by weak<ModalWindowListener?>()
    var isOpenLinkInternal = true
    private var currentlyShown = false
    private var hideListener: (() -> Unit)? = null

    @Inject
    lateinit var tabsManager: TabsManager

    override fun handleOnBackPressed(): Boolean {
        // Returns false when there is no tab or the web view says it cannot go back; a tab whose
        // web view is null still reports the press as handled.
        currentTab?.let { tab ->
            if (tab.webView()?.canGoBack() == false) return false
            tab.webView()?.goBackward()
            return true
        }
        return false
    }

    override fun hide(onHidden: (() -> Unit)?, invokeHideListener: Boolean) {
        // The hide callback runs at most once, because it is cleared after use; when
        // invokeHideListener is false it is kept.
        if (invokeHideListener) {
            hideListener?.invoke()
            hideListener = null
        }
        currentTab?.unSubscribe()
        isPresent = false
        gone()
        // Removal and tab destruction wait for a later pass of the message queue, and presentView
        // calls made before then return with no effect.
        post {
            removeAllViews()
            currentTab?.destroy()
            currentTab = null
            titleListener = null
            onHidden?.invoke()
            currentlyShown = false
            removeFromSuperview()
        }
    }

    override fun isModalWindowShown(): Boolean {
        return isShown
    }

    override fun onClick(v: View?) {
        // The close button is the only view that registers this listener.
        hide()
    }

    override fun presentView(url: String, showClose: Boolean, listener: ModalWindowListener?, isOpenLinkInternal: Boolean, hideListener: (() -> Unit)?) {
        if (currentlyShown) return

        this.hideListener = hideListener
        currentlyShown = true
        this.isOpenLinkInternal = isOpenLinkInternal

        // Clears any children left over from an earlier presentation.
        removeAllViews()

        isPresent = true
        titleListener = listener
        addView(progressView)
        visible()

        if (showClose) addView(closeButton)

        // generateNextPlacementIndex needs the tabsManager field, which Ioc.inject fills in the
        // init block.
        currentTab = TabFactory.factory.getNewTab(TabsManager.nextInt, placementIndex = tabsManager.generateNextPlacementIndex())
        currentTab?.isOpenFromTile = true
        currentTab?.also { tab ->
            tab.attachListener(tabProgressListener)
            tab.disableScrollEvents()
            tab.load(url)
            tab.webView()?.let {
                // Index 0 puts the web view under the spinner and the close button, so both stay
                // on top.
                addViewWithFrameLayout(it, 0)
            }
        }
    }

    init {
        this.closeButton = ImageButton(context).apply {
            val size = density(56)
            layoutParams = LayoutParams(size, size)
            setImageResource(R.drawable.ic_close_rounded)
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener(this@ModalWindowImpl)
        }

        this.progressView = ProgressBar(context).apply {
            val size = density(32)
            layoutParams = LayoutParams(size, size, Gravity.CENTER_HORIZONTAL).also { layoutParams ->
                layoutParams.topMargin = density(16)
            }
            // Tints the spinner with the primary color.
            indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        }

        Ioc.inject(this)
    }

    /**
     * Property initializers run in declaration order, so this one runs after the init block but
     * before any presentView call can attach it.
     */
    private val tabProgressListener = TabProgressListener(this)
}
