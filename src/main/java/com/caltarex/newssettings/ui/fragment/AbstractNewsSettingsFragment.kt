/*
 * Abstract fragment that runs the news feed settings screen. Subclasses supply the view models,
 * the premium helper and the two navigation actions. onCreateView inflates the layout, and
 * onViewCreated then sets the title, click handlers, a drag-reorderable category list and the
 * standalone layout. Streams subscribed in subscribeToObservables drive all later view updates.
 * Category edits flow from the adapter into categoriesListViewModel, and onStop applies them. If
 * they had not yet been applied, onStop also publishes the adapter's list through a companion
 * BehaviorSubject that every instance shares.
 */
package com.caltarex.newssettings.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.browser.presentation.settings.SettingItemView
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.common.view.BaseFragment
import com.caltarex.extensions.density
import com.caltarex.extensions.gone
import com.caltarex.extensions.toggleVisible
import com.caltarex.extensions.visible
import com.caltarex.news.R
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.provider.CategoriesProvider
import com.caltarex.newssettings.ui.list.CategoriesAdapter
import com.caltarex.newssettings.ui.list.CategoryCheckChangeListener
import com.caltarex.newssettings.viewmodel.CategoriesListViewModel
import com.caltarex.newssettings.viewmodel.NewsSettingsViewModel
import com.thesurix.gesturerecycler.GestureAdapter
import com.thesurix.gesturerecycler.GestureManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import kotlin.collections.toMutableList

abstract class AbstractNewsSettingsFragment : BaseFragment(), View.OnClickListener {
    /**
     * When false, applyStandaloneLayout hides the country, hide-ads and category header rows. The
     * visibility subscriptions also check it, so it should be set before onViewCreated runs.
     */
    var isFromNewsHeader : Boolean = false
    /**
     * Lazy, so requireContext is called only on first use in setupRecyclerView, after attach. By
     * then categoryCheckChangeListener, declared further down, has already been initialized.
     */
    private val categoriesAdapter by lazy { CategoriesAdapter(requireContext(), categoryCheckChangeListener) }

    abstract val categoriesListViewModel: CategoriesListViewModel

    abstract val newsSettingsViewModel: NewsSettingsViewModel

    abstract val premiumSettingsHelper: PremiumSettingsHelper

    abstract fun showFeedCountriesSelector()

    abstract fun showSubscriptionInfoScreen(triggerName: String)

    companion object {
        // Lives in the companion object, so one subject serves every instance for the life of the
        // process. It replays the last published category list to each new subscriber.
        private val newsCategoriesSubject = BehaviorSubject.create<List<NewsCategory>>()
        fun getNewsCategoriesObservable(): Observable<List<NewsCategory>> = newsCategoriesSubject
    }

    /**
     * Returns early when the fragment is detached, because premium star emissions can arrive
     * without a context.
     */
    private fun updatePremiumStar(index: Int) {
        val context = context ?: return
        val premiumStarDrawable = premiumSettingsHelper.getPremiumStarDrawable(context, index)
        requireView().findViewById<SettingItemView>(R.id.hide_ads).setDrawableEnd(premiumStarDrawable)
    }

    private fun showProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visible()
    }

    private fun hideProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).gone()
    }

    private fun setClickListeners() {
        requireView().findViewById<SettingItemView>(R.id.speed_dial_country).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.hide_ads).setOnClickListener(this)
    }

    /**
     * Nested scrolling is off and drag is manual and vertical only. The data change listener is
     * registered before the gesture manager is built, so reorders are reported from the first
     * drag.
     */
    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = categoriesAdapter
        categoriesAdapter.setDataChangeListener(onDataChangeListener)
        GestureManager.Builder(recyclerView)
                .setManualDragEnabled(true)
                .setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
                .build()
    }

    /**
     * Removals are ignored. Each reorder sends the adapter's whole current list, not just the
     * moved item, so the view model always sees the full order.
     */
    private val onDataChangeListener = object : GestureAdapter.OnDataChangeListener<NewsCategory> {
        override fun onItemRemoved(item: NewsCategory, position: Int) {
        }

        override fun onItemReorder(item: NewsCategory, fromPos: Int, toPos: Int) {
            categoriesListViewModel.onItemsOrderChanged(categoriesAdapter.data)
        }
    }

    private fun setToolbarTitle() {
        toolbar?.title = resources.getString(R.string.settings_title_feed_settings)
    }

    /**
     * Outside the news header entry point only the provider name and category list remain. The
     * provider name gets top padding from density(16) to make up for the hidden rows above it.
     */
    private fun applyStandaloneLayout() {
        if (!isFromNewsHeader) {
            requireView().findViewById<SettingItemView>(R.id.speed_dial_country).gone()
            requireView().findViewById<SettingItemView>(R.id.hide_ads).gone()
            requireView().findViewById<View>(R.id.categories_title_separator).gone()
            requireView().findViewById<TextView>(R.id.categories_title).gone()
            requireView().findViewById<TextView>(R.id.news_provider_name).setPadding(0, requireContext().density(16), 0, 0)
        }
    }

    /**
     * A null view or any id other than the two settings rows is ignored.
     */
    override fun onClick(view: View?) {
        view?.let { view ->
            when (view.id) {
                R.id.speed_dial_country -> newsSettingsViewModel.onSpeedDialCountryClicked()
                R.id.hide_ads -> newsSettingsViewModel.onHideAdsClicked()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_news_settings, container, false)
        // Consume all touches so they don't reach the views underneath
        view.setOnTouchListener { _, _ -> true }
        return view
    }

    override fun onStop() {
        super.onStop()
        // Read before applyChanges so it reflects the state before this stop. The adapter list is
        // then published only when there were unapplied changes, so subscribers are not sent the
        // list again on every stop.
        val recentCategoriesNotApplied = !categoriesListViewModel.isRecentChangesApplied()
        categoriesListViewModel.applyChanges()
        if (recentCategoriesNotApplied) {
            newsCategoriesSubject.onNext(categoriesAdapter.data)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle()
        setClickListeners()
        setupRecyclerView()
        applyStandaloneLayout()
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        compositeDisposable.addAll(
            newsSettingsViewModel.getCurrentFeedCountryNameObservable().subscribe({
                view?.findViewById<SettingItemView>(R.id.speed_dial_country)?.setTextDescription(it)
            }),
            newsSettingsViewModel.getNewsProviderLabelObservable().subscribe({ label ->
                when {
                    // An empty label hides the provider name, and any other label is shown.
                    // updateCategoriesVisibility also toggles this view, so whichever stream emits
                    // last decides its visibility.
                    label.isEmpty() -> requireView().findViewById<TextView>(R.id.news_provider_name).gone()
                    else -> {
                        requireView().findViewById<TextView>(R.id.news_provider_name).run {
                            text = label
                            visible()
                        }}
                }
            }),
            newsSettingsViewModel.getHideAdsBlockVisibilityObservable().subscribe({ visible ->
                view?.findViewById<SettingItemView>(R.id.hide_ads)?.toggleVisible(visible && isFromNewsHeader)
            }),
            newsSettingsViewModel.getNewsSettingsActionObservable().subscribe({ action ->
                when (action) {
                    is NewsSettingsViewModel.NewsSettingsAction.ShowFeedCountriesSelector -> showFeedCountriesSelector()
                    is NewsSettingsViewModel.NewsSettingsAction.ShowNoAdsInAppsScreen -> showSubscriptionInfoScreen("Feed settings: no ads")
                }
            }),
            categoriesListViewModel.getCategoriesListObservable().subscribe { action ->
                when (action) {
                    is CategoriesProvider.NewsCategoriesState.NewsCategoriesLoaded -> {
                        // An empty list counts as unsupported. For example, zero categories with
                        // the label "X" hides the list, the headers and the provider name, and the
                        // progress bar is still hidden.
                        val isSupported = action.categories.isNotEmpty()
                        categoriesAdapter.setData(action.categories.toMutableList())
                        updateCategoriesVisibility(isSupported, action.newsProviderLabel.isNotEmpty())
                        hideProgressBar()
                    }
                    is CategoriesProvider.NewsCategoriesState.NewsCategoriesLoading -> {
                        // While loading, every category view and the provider name are hidden and
                        // only the spinner shows.
                        updateCategoriesVisibility(categoriesSupported = false, newsProviderNameVisible = false)
                        showProgressBar()
                    }
                }
            },
            premiumSettingsHelper.getPremiumStarsObservable().subscribe { index ->
                updatePremiumStar(index)
            }
        )
    }

    /**
     * The headers need both supported categories and isFromNewsHeader. The list needs only
     * supported categories, and the provider name needs supported categories plus a non-empty
     * label. For example, a loaded non-empty list with isFromNewsHeader false shows the list but
     * not the headers.
     */
    private fun updateCategoriesVisibility(categoriesSupported: Boolean, newsProviderNameVisible: Boolean) {
        requireView()?.let {
            it.findViewById<View>(R.id.categories_title_separator).toggleVisible(categoriesSupported && isFromNewsHeader)
            it.findViewById<TextView>(R.id.categories_title).toggleVisible(categoriesSupported && isFromNewsHeader)
            it.findViewById<RecyclerView>(R.id.recyclerView).toggleVisible(categoriesSupported)
            it.findViewById<TextView>(R.id.news_provider_name).toggleVisible(categoriesSupported && newsProviderNameVisible)
        }
    }

    /**
     * The adapter is updated first and then the view model, so the shown checkbox state and the
     * pending changes stay in step.
     */
    private val categoryCheckChangeListener: CategoryCheckChangeListener = object : CategoryCheckChangeListener {
        override fun onCategoryCheckChanged(category: NewsCategory, isEnabled: Boolean) {
            categoriesAdapter.onCategoryCheckChanged(category, isEnabled)
            categoriesListViewModel.onCategoryCheckChanged(category, isEnabled)
        }
    }
}
