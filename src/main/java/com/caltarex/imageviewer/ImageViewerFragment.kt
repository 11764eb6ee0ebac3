/*
 * Shows a swipeable gallery of image URLs or file paths, with a toolbar, a download button for web
 * images and a slide-show toggle for downloaded ones. Navigation arguments come from the
 * grandparent fragment; without them the screen pops the back stack. The StfalconImageViewer built
 * in onViewCreated is kept in slideShowViewer, whose current position selects the image to
 * download or share. Starting a slide show flips the controls and keeps the screen on, and
 * stopping it by the toggle, a scroll or onPause clears that flag. Sharing runs through
 * ImageViewerModel, with this fragment as its listener for the progress dialog callbacks.
 */
package com.caltarex.imageviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.extensions.isGone
import com.caltarex.extensions.toggleVisibleWithAnimation
import com.bumptech.glide.Glide
import com.stfalcon.imageviewer.StfalconImageViewer
import kotlinx.android.synthetic.main.fragment_image_viewer.*
import java.io.File

class ImageViewerFragment : Fragment(), View.OnClickListener,
        Toolbar.OnMenuItemClickListener, ImageViewerModelListener {

    // Arguments are passed to the grandparent fragment, not to this one
    private val safeArgs by lazy {
        // Null when there is no grandparent fragment or it has no arguments; onViewCreated then
        // leaves the screen.
        val arguments = parentFragment?.parentFragment?.arguments ?: return@lazy null
        ImageViewerFragmentArgs.fromBundle(arguments)
    }

    private val viewerModel = ImageViewerModel()

    /**
     * Kept so that dismissProgressDialog and onDestroy can close the dialog.
     */
    var progressDialog: MaterialDialog? = null

    var slideShowEnabled = false
    var slideShowViewer: StfalconImageViewer<String>? = null
    /**
     * Filled from the arguments; the viewer positions index into this array.
     */
    var imagesQueue: Array<String> = emptyArray()

    private var sourceType: SourceType = SourceType.DOWNLOADS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    /**
     * Both numbers are 1-based, so the first of three images shows as 1 of 3.
     */
    private fun updateTitle(imageIndex: Int, count: Int) {
        val title = getString(com.caltarex.resources.R.string.image_viewer_title, imageIndex, count)
        toolbar_title.text = title
    }

    /**
     * The download branch needs the host context to implement ImageDownloader. It falls back to
     * index 0 when the viewer is not built yet.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.download_image_button -> {
                (context as ImageDownloader).downloadImage(imagesQueue[slideShowViewer?.currentPosition() ?: 0])
            }
            R.id.slide_show_toggle_button -> toggleSlideShow()
        }
    }

    /**
     * Stopping here also clears the keep-screen-on flag, which would otherwise outlive the visible
     * screen.
     */
    override fun onPause() {
        super.onPause()
        if (slideShowEnabled) {
            stopSlideShow()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (safeArgs == null) {
            parentFragment?.parentFragment?.findNavController()?.popBackStack()
            return
        }

        // The model needs the arguments and listener before the toolbar menu can trigger a share.
        viewerModel.arguments = safeArgs!!
        viewerModel.listener = this

        // Picks the back arrow that points the right way for right-to-left layouts.
        toolbar.setNavigationIcon(if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            R.drawable.ic_back_white_rtl
        } else {
            R.drawable.ic_back_white
        })
        toolbar.setNavigationOnClickListener {
            parentFragment?.parentFragment?.findNavController()?.popBackStack()
        }

        imagesQueue = safeArgs!!.imagesQueue
        sourceType = safeArgs!!.sourceType

        val container = view.findViewById<ViewGroup>(R.id.image_viewer_container)
        // Positions are 0-based, hence the +1 when the title is updated.
        val viewerBuilder = StfalconImageViewer.Builder(view.context, imagesQueue, ::loadImage)
                .withStartPosition(safeArgs!!.currentImageIndex)
                .withImageChangeListener { position -> updateTitle(position + 1, imagesQueue.size) }
                .withSingleClick {
                    toggleControlsVisibility()
                }
                .withImageScrollChangeListener {
                    // A scroll state of 1 during a slide show stops the show, so the user's swipe
                    // wins over the timer.
                    if (it == 1 && slideShowEnabled) {
                        stopSlideShow()
                    }
                }
        val slideShowViewer = viewerBuilder
                .withContainer(container)
                .show(false)
        this.slideShowViewer = slideShowViewer

        // With a single image no title is set.
        if (safeArgs!!.imagesQueue.size > 1) {
            updateTitle(safeArgs!!.currentImageIndex + 1, safeArgs!!.imagesQueue.size)
        }

        toolbar.inflateMenu(R.menu.menu_image_viewer)
        toolbar.setOnMenuItemClickListener(this)

        // Each button gets its listener only for the source type it serves, matching the
        // visibility rules in toggleControlsVisibility.
        if (sourceType == SourceType.WEB) {
            download_image_button.setOnClickListener(this)
        }

        if (sourceType == SourceType.DOWNLOADS) {
            slide_show_toggle_button.setOnClickListener(this)
        }

        // Called once here so the controls change from their layout state when the screen opens.
        toggleControlsVisibility()
    }

    private fun loadImage(imageView: ImageView, imageUrl: String) {
        val requestManager = Glide.with(requireActivity())
        // Network URLs load directly; anything else is treated as a local file path.
        if (URLUtil.isNetworkUrl(imageUrl)) {
            requestManager.load(imageUrl).into(imageView)
        } else {
            requestManager.load(File(imageUrl)).into(imageView)
        }
    }

    private fun toggleControlsVisibility() {
        toolbar.toggleVisibleWithAnimation(toolbar.isGone())
        // Each button shows only when it is currently gone and its source type matches. The
        // slide-show button also needs more than one image, so any other case hides it.
        download_image_button.toggleVisibleWithAnimation(sourceType == SourceType.WEB && download_image_button.isGone())
        slide_show_toggle_button.toggleVisibleWithAnimation(
                sourceType == SourceType.DOWNLOADS && imagesQueue.size > 1 && slide_show_toggle_button.isGone()
        )
    }

    private fun toggleSlideShow() {
        if (slideShowEnabled) {
            stopSlideShow()
            return
        }

        // Flips the controls, including this toggle button, so a running show usually has them
        // hidden until a single tap.
        toggleControlsVisibility()

        // Cleared again in stopSlideShow.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        slideShowEnabled = true
        slide_show_toggle_button.setImageResource(R.drawable.ic_slide_show_pause)
        slideShowViewer?.startSlideShow()
    }

    private fun stopSlideShow() {
        slideShowViewer?.stopSlideShow()
        slideShowEnabled = false
        slide_show_toggle_button.setImageResource(R.drawable.ic_slide_show_start)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Any menu item shares the image at the current position. The method returns false and
        // shares nothing when there is no activity.
        return activity?.let { viewerModel.startShare(it, imagesQueue[slideShowViewer?.currentPosition() ?: 0]); true } ?: false
    }

    /**
     * Errors from the model or dialog teardown are swallowed so destruction always completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            viewerModel.onDestroy()
            progressDialog?.dismiss()
        } catch (e: Throwable) {
        }
    }

    /**
     * The dialog cannot be cancelled by touch or back, so it stays until dismissProgressDialog or
     * onDestroy closes it.
     */
    override fun showProgressDialog() {
        progressDialog = MaterialDialog.Builder(requireActivity())
                .content(R.string.please_wait)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .widgetColorRes(R.color.alohaColorPrimary)
                .build()
        progressDialog?.show()
    }

    override fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }
}
