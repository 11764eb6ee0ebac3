/*
 * Shows the paid "no ads" screen: it themes the views, shows three product buttons priced from the
 * billing view model, and starts a purchase when one is tapped. After the view is created,
 * setupScreen themes the layout, wires clicks and schedules a delayed progress bar. showProducts
 * later cancels or hides that bar once the bundles arrive. The terms modal is shown by a
 * view-model event, and a back-press callback is enabled only while that modal is open, so Back
 * closes the modal before it can leave the screen.
 */
package com.caltarex.browser.lite.presentation.inapps

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.fragment.findNavController
import com.caltarex.browser.inapps.InAppsPurchaseHelper
import com.caltarex.browser.inapps.data.InAppBundle
import com.caltarex.browser.inapps.themes.NoAdsScreenTheme
import com.caltarex.browser.inapps.viewmodel.BillingViewModel
import com.caltarex.browser.inapps.viewmodel.NoAdsViewModel
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.base.view.ModalWindowImpl
import com.caltarex.common.extensions.toast
import com.caltarex.common.view.BaseFragment
import com.caltarex.extensions.gone
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.extensions.visible
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import com.ioc.Ioc
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import jp.alessandro.android.iab.Item

class NoAdsInAppsFragment : BaseFragment(), View.OnClickListener, LifecycleObserver {

    companion object {
        const val TAG = "NoAdsInAppsFragment"
        const val MESSAGE_SHOW_PROGRESS_BAR = 1
        const val MESSAGE_PRODUCTS_LOADED = 2
        const val SHOW_PROGRESS_BAR_DELAY = 500L
    }

    @Inject
    lateinit var billingViewModel: BillingViewModel

    @Inject
    lateinit var noAdsViewModel: NoAdsViewModel

    @Inject
    lateinit var inAppsPurchaseHelper: InAppsPurchaseHelper

    @Inject
    lateinit var noAdsPurchaseScreenLogger: NoAdsPurchaseScreenLogger

    /**
     * Runs on the looper of the thread that builds the fragment. It only toggles the progress bar:
     * the delayed show message is removed if products arrive first, so a fast load never flashes
     * the spinner.
     */
    private val handler = Handler(Handler.Callback {
        when (it.what) {
            MESSAGE_SHOW_PROGRESS_BAR -> {
                requireView().findViewById<ProgressBar>(R.id.progress).visible()
            }
            MESSAGE_PRODUCTS_LOADED -> {
                requireView().findViewById<ProgressBar>(R.id.progress).gone()
            }
        }
        true
    })

    /**
     * Starts disabled so Back works normally. showTermsAndConditions enables it and
     * hideModalWindow disables it again, so it only takes Back presses while the modal is open.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            hideModalWindow()
        }
    }

    private var modalWindow: ModalWindowImpl? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with the fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which reads noAdsViewModel.theme from an injected
        // lateinit field.
        Ioc.inject(this)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_no_ads_in_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupScreen(noAdsViewModel.theme)
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        // Each subscription goes into the passed container, so it is disposed with it rather than
        // outliving the view that its handlers touch through requireView and findNavController.
        compositeDisposable.addAll(

            billingViewModel.bundlesObservable.subscribe({ loadedBundles ->
                showProducts(loadedBundles)
            }, {
                // A failed product load shows an error and leaves the screen rather than leaving
                // the buttons empty.
                showSnackbar(R.string.loading_error, -1)
                findNavController().popBackStack()
            }),

            billingViewModel.successfulPurchaseObservable.subscribe {
                // A completed purchase closes the screen.
                findNavController().popBackStack()
            },

            billingViewModel.restorePurchasesResultToastObservable.subscribe { restorePurchaseResult ->
                activity?.toast(restorePurchaseResult.stringResId, Toast.LENGTH_SHORT)
            },

            noAdsViewModel.showTermsAndConditionsObservable.subscribe { show ->
                if (show) {
                    showTermsAndConditions()
                }
            }
        )
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.close_image_button -> {
                    noAdsPurchaseScreenLogger.sendNoAdsScreenCloseClickedEvent()
                    // Goes through the back dispatcher, so while the terms modal is open this
                    // closes the modal instead of the screen.
                    requireActivity().onBackPressed()
                }
                R.id.restore_purchases_button -> {
                    billingViewModel.onRestorePurchasesClicked()
                }
                R.id.disclaimer_text_view -> {
                    noAdsViewModel.onDisclaimerClicked()
                }
            }
        }
    }

    private fun showProducts(loadedBundles: List<Pair<InAppBundle, Item>>) {
        // Only the first three entries have a button. A fourth would index past the button list,
        // and fewer leaves the rest without a price or click listener.
        assert(loadedBundles.size == 3)

        // Cancels the pending delayed show before hiding, so the bar cannot appear after the
        // prices are already on screen.
        handler.removeMessages(MESSAGE_SHOW_PROGRESS_BAR)
        handler.sendEmptyMessage(MESSAGE_PRODUCTS_LOADED)

        val buttons = listOf(
            requireView().findViewById<AppCompatTextView>(R.id.product_button_1),
            requireView().findViewById<AppCompatTextView>(R.id.product_button_2),
            requireView().findViewById<AppCompatTextView>(R.id.product_button_3)
        )

        for (i in loadedBundles.indices) {
            val button = buttons[i]
            val inAppBundle = loadedBundles[i].first
            val item = loadedBundles[i].second

            button.text = buildPriceText(inAppBundle, item)
            button.setOnClickListener(ProductClickListener(item, inAppBundle, this, loadedBundles, i))
            // Fades each button in over 500 ms, staggered by 300 ms per index: 0, 300 and 600 ms
            // for the three buttons.
            button.animate()
                .alpha(1f)
                .setDuration(500)
                .setStartDelay((i * 300).toLong())
                .start()
        }
    }

    private fun setupScreen(theme: NoAdsScreenTheme) {
        applyTheme(theme)

        requireView().findViewById<ImageButton>(R.id.close_image_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.restore_purchases_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.disclaimer_text_view).setOnClickListener(this)

        val disclaimerText = getString(R.string.no_ads_disclaimer_1) + " " + getString(R.string.no_ads_disclaimer_2)
        requireView().findViewById<TextView>(R.id.disclaimer_text_view).text =
            SpannableStringBuilder(disclaimerText).apply {
                // Underlines only the second string. The start skips the first string and the
                // joining space: if the first part is 10 characters, the underline runs from index
                // 11 to the end.
                setSpan(
                    UnderlineSpan(), getString(R.string.no_ads_disclaimer_1).length + 1,
                    disclaimerText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        // The spinner appears only if products have not loaded within 500 ms; showProducts removes
        // this message otherwise.
        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS_BAR, SHOW_PROGRESS_BAR_DELAY)

        noAdsViewModel.onScreenShown()
    }

    private fun buildPriceText(inAppBundle: InAppBundle, item: Item): CharSequence {
        // The price plus a label chosen by descriptionId; for an unknown id the suffix is empty
        // and the text is just the price.
        val searchText = item.price + getDescriptionSuffix(inAppBundle.descriptionId)

        return when {
            inAppBundle.descriptionId == 3 -> {
                // Two spaces are appended: the first is a gap, and the second (index
                // searchText.length + 1) is replaced by the smiley image. For example, with a
                // 12-character text the image spans index 13.
                SpannableStringBuilder(searchText + "  ").apply {
                    setSpan(
                        ImageSpan(requireContext(), R.drawable.ic_lovely_smile, ImageSpan.ALIGN_BASELINE),
                        searchText.length + 1, searchText.length + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            else -> searchText
        }
    }

    private fun showTermsAndConditions() {
        onBackPressedCallback.isEnabled = true
        requireView().findViewById<FrameLayout>(R.id.modal_window_container).visible()

        // Removes any earlier window first, so repeated terms events do not stack modal windows in
        // the container.
        modalWindow?.removeFromSuperview()
        val root = requireView().findViewById<FrameLayout>(R.id.modal_window_container)
        modalWindow = ModalWindowImpl.createAndAttachTo(root)
        modalWindow?.presentView(getString(R.string.terms_link))
    }

    private fun getDescriptionSuffix(descriptionId: Int): String {
        return when (descriptionId) {
            // Only ids 1 to 3 get a label; descriptionId 3 also gets the smiley in buildPriceText.
            1 -> " – " + getString(R.string.no_ads_button_1)
            2 -> " – " + getString(R.string.no_ads_button_2)
            3 -> " – " + getString(R.string.no_ads_button_3)
            else -> ""
        }
    }

    private fun applyTheme(theme: NoAdsScreenTheme) {
        requireView().findViewById<FrameLayout>(R.id.background_layout)
            .setBackgroundResource(theme.backgroundDrawableResId)

        requireView().findViewById<ImageView>(R.id.dots_image_view)
            .setImageResource(theme.dotsOverlayDrawableResId)

        requireView().findViewById<ImageButton>(R.id.close_image_button)
            .setImageResource(theme.closeScreenDrawableResId)

        requireView().findViewById<TextView>(R.id.title)
            .setTextColor(ContextCompat.getColor(requireContext(), theme.mainTextColorResId))

        requireView().findViewById<TextView>(R.id.description_1)
            .setTextColor(ContextCompat.getColor(requireContext(), theme.mainTextColorResId))
        requireView().findViewById<TextView>(R.id.description_2)
            .setTextColor(ContextCompat.getColor(requireContext(), theme.mainTextColorResId))

        requireView().findViewById<Button>(R.id.restore_purchases_button)
            .setTextColor(ContextCompat.getColor(requireContext(), theme.mainTextColorResId))

        requireView().findViewById<TextView>(R.id.disclaimer_text_view)
            .setTextColor(ContextCompat.getColor(requireContext(), theme.disclaimerTextColoResIdr))

        requireView().findViewById<AppCompatTextView>(R.id.product_button_1).apply {
            setTextColor(ContextCompat.getColor(requireContext(), theme.mainTextColorResId))
            setBackgroundResource(theme.regularButtonDrawableResId)
        }
        requireView().findViewById<AppCompatTextView>(R.id.product_button_2).apply {
            setTextColor(ContextCompat.getColor(requireContext(), theme.mainTextColorResId))
            setBackgroundResource(theme.regularButtonDrawableResId)
        }
        // The third product button takes the highlighted text colour and background; the other two
        // share the regular style.
        requireView().findViewById<AppCompatTextView>(R.id.product_button_3).apply {
            setTextColor(ContextCompat.getColor(requireContext(), theme.highlightedButtonTextColoResIdr))
            setBackgroundResource(theme.highlightedButtonDrawableResId)
        }

        requireView().findViewById<ProgressBar>(R.id.progress).apply {
            // MULTIPLY tints the indeterminate drawable with the theme colour instead of replacing
            // its shape.
            indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(requireContext(), theme.progressBarColorResId),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    private fun hideModalWindow(): Boolean {
        // Returns true only when a modal was showing and has been hidden. Disabling the callback
        // hands later Back presses back to normal navigation.
        if (modalWindow?.isPresent == true) {
            requireView().findViewById<FrameLayout>(R.id.modal_window_container).gone()
            modalWindow?.hide()
            onBackPressedCallback.isEnabled = false
            return true
        }

        return false
    }

    /**
     * Carries the tapped product's item and bundle, and starts the purchase through the fragment's
     * injected helper with the item's sku.
     */
    class ProductClickListener(
        val item: Item,
        val bundle: InAppBundle,
        val fragment: NoAdsInAppsFragment,
        loadedBundles: List<Pair<InAppBundle, Item>>,
        i: Int
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // fragment.activity can be null if the fragment is detached when the click arrives.
            fragment.inAppsPurchaseHelper.startInAppPurchase(fragment.activity, item.sku, bundle)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
