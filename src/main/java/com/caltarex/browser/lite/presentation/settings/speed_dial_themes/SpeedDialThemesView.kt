/*
 * Horizontal list that shows speed dial themes and lets the user pick one or add a custom image.
 * At construction it injects its adapter and factory, gets a ThemeViewModel scoped to the hosting
 * activity, subscribes to the theme list and the chosen position, and registers two renderers. On
 * attach it reloads themes and subscribes again if a detach cleared the subscriptions. Taps on the
 * add item go through imagePicker, and the chosen bitmap is passed to the view model on a
 * coroutine.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.browser.lite.presentation.settings.ImagePicker
import com.caltarex.rendererrecyclerview.SingleChoiceRendererRecyclerViewAdapter
import com.ioc.Ioc
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import javax.inject.Inject

class SpeedDialThemesView(context: Context, attributeSet: AttributeSet) : RecyclerView(context, attributeSet) {

    @Inject
    lateinit var themesAdapter: SingleChoiceRendererRecyclerViewAdapter

    @Inject
    lateinit var viewModelFactory: ThemeViewModelFactory

    private lateinit var viewModel: ThemeViewModel

    /**
     * The owner must set this; while it is null, tapping the add item does nothing.
     */
    var imagePicker: ImagePicker? = null

    private val disposables = CompositeDisposable()

    init {
        // In edit mode (layout preview) all setup is skipped, so the injected fields and viewModel
        // stay uninitialized; onAttachedToWindow checks the same flag.
        if (!isInEditMode) {
            Ioc.inject(this)

            // This cast needs the view to be inflated with an AppCompatActivity context, and any
            // other context throws ClassCastException.
            viewModel = (context as AppCompatActivity).let {
                ViewModelProviders.of(it, viewModelFactory).get(ThemeViewModel::class.java)
            }
            bindViewModel()

            themesAdapter.apply {
                // View types: 0 for themes, 1 for the "add theme" item
                registerRenderer(ThemeViewRenderer(0, context, viewModel))
                registerRenderer(
                    AddThemeViewRenderer(
                        1,
                        context, 
                        onAddClicked = {
                            imagePicker?.pickImage { bitmap -> 
                                GlobalScope.launch {
                                    // This runs in GlobalScope, so the call is not cancelled when
                                    // the view detaches.
                                    viewModel.onCustomImageSelected(bitmap)
                                }
                            }
                        })
                )
            }

            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = themesAdapter
            isNestedScrollingEnabled = false
            clipToPadding = false
            overScrollMode = OVER_SCROLL_NEVER
            setHasFixedSize(true)
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
    }

    fun bindViewModel() {
        val themesDisposable =
            viewModel.getThemesListObservable().subscribe {
                themesAdapter.setItems(it)
            }
        val positionDisposable =
            viewModel.getChosenThemePositionObservable().subscribe {
                themesAdapter.selectItem(it)
            }

        disposables.addAll(
            themesDisposable,
            positionDisposable
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Subscriptions made in init survive the first attach, so a size of 0 means a detach
            // cleared them and they have to be rebuilt.
            if (disposables.size() == 0) {
                bindViewModel()
            }
            viewModel.loadThemes()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clear, unlike dispose, leaves the container usable, so onAttachedToWindow can bind
        // again after a reattach.
        disposables.clear()
    }
}
