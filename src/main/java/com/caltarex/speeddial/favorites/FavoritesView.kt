/*
 * Hosts the speed dial favorites grid and connects it to a FavoritesPresenter. The grid reports
 * user actions (delete, reorder, moving a frequently visited item into favorites) through
 * GridLayoutListener, and this view logs each one and passes it to the presenter. Presenter
 * results come back through onModelsLoaded, onNewModel and onFrequentlyVisitedLoaded and are
 * handed to the grid. Item clicks leave through itemClickSubject. createGridLayoutList must run
 * before any method or theme update that touches the lateinit gridLayoutList. Frequently visited
 * sites are reloaded, with the hosts already in the grid passed to the presenter, when the layout
 * manager reports its span count and whenever the view becomes visible.
 */
package com.caltarex.speeddial.favorites

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.room.RoomDatabase

import com.caltarex.bookmarks.AddBookmarkDialogView
import com.caltarex.common.set
import com.caltarex.common.utils.URLHelpers
import com.caltarex.extensions.clipBoardText
import com.caltarex.extensions.displayWidth
import com.caltarex.loggers.RemoteLogger
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
class FavoritesView(
    context: Context,
    private val secureRequestable: SecureRequestable,
    private val favoritesViewOutput: FavoritesViewOutput,
    private val speedDialScreenshotManager: SpeedDialScreenshotManager,
    themeChangeSubject: Subject<Boolean>,
    private var database: RoomDatabase,
    private var urlHelpers: URLHelpers,
    private var remoteLogger: RemoteLogger
) : FrameLayout(context), GridLayoutListener, FavoritesViewInput {

    /**
     * The block loads the given presenter and then makes this view its view.
     */
    var presenter by set<FavoritesPresenter> {
        it.load()
        it.view = this@FavoritesView
    }

    lateinit var gridLayoutList: FavoritesGridLayoutListView

    private val disposables = CompositeDisposable()

    val itemClickSubject = PublishSubject.create<FavoriteEntity>()

    init {
        clipChildren = false
        clipToPadding = false

        // skip(1) ignores the first theme value, so only later values redraw the grid. The redraw
        // reads gridLayoutList, so createGridLayoutList must have run before a second value
        // arrives.
        disposables.add(
            themeChangeSubject
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    gridLayoutList.listAdapter.notifyDataSetChanged()
                }
        )
    }

    /**
     * Host URLs of the favorites now in the grid. loadFrequentlyVisited passes this list to the
     * presenter.
     */
    private fun getFavoriteHosts(): List<String> {
        return gridLayoutList.getCurrentFavoriteItems().map { it.hostUrl }
    }

    fun addNewFavorite() {
        // The context is cast to Activity, so this view must be built with an Activity context.
        // Nothing opens while that Activity is finishing.
        if ((context as Activity).isFinishing) {
            return
        }

        remoteLogger.log("FavoritesView.addNewFavorite")

        // Clipboard text is prefilled only when urlHelpers accepts it. Otherwise orEmpty gives the
        // dialog an empty URL.
        val clipboardText = context.clipBoardText().takeIf { urlHelpers.isValid(it) }
        AddBookmarkDialogView(context)
            .setUrl(clipboardText.orEmpty())
            .setDatabase(database)
            .hideBookmarkTypeSelect()
            .setDialogTitle(com.caltarex.bookmarks.R.string.add_to_speed_dial)
            .addToBookmarks { newFavorite ->
                presenter.add(newFavorite.title, newFavorite.url)
            }
            .also {
                // Finishing is checked again here because the dialog is built between the two
                // checks.
                if ((context as Activity).isFinishing.not()) {
                    it.show()
                }
            }
    }

    fun createGridLayoutList() {
        val inflater = LayoutInflater.from(context)
        val adapter =
            FavoritesListAdapter(
                inflater = inflater,
                secureRequestable = secureRequestable
            )
        // The grid gets this view as its GridLayoutListener, and gets the output only through a
        // WeakReference.
        gridLayoutList = FavoritesGridLayoutListView(
            context,
            adapter,
            this,
            WeakReference(favoritesViewOutput)
        )

        addView(
            gridLayoutList,
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL
            )
        )
    }

    /**
     * Measures with a width of at most the display width and no height limit, and returns the
     * resulting full content height. For example, on a 1080-wide display the width spec is AT_MOST
     * 1080.
     */
    fun height(): Int {
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.getSize(displayWidth()),
            View.MeasureSpec.AT_MOST
        )
        val heightMeasureSpec = View.MeasureSpec.UNSPECIFIED

        measure(widthMeasureSpec, heightMeasureSpec)
        return measuredHeight
    }

    fun isInEditState(): Boolean {
        return gridLayoutList.isInEditState()
    }

    fun loadFrequentlyVisited() {
        presenter.loadFrequentlyVisited(getFavoriteHosts())
    }

    override fun onActionDoneButtonClick() {
        gridLayoutList.onActionDoneButtonClick()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Dropping the grid listener and the theme subscription stops callbacks into a detached
        // view.
        gridLayoutList.listener = null
        disposables.clear()
    }

    override fun onFrequentlyMovedToFavorites(item: FavoriteEntity) {
        remoteLogger.log("FavoritesView.onFrequentlyMovedToFavorites")

        presenter.onFrequentlyMovedToFavorites(item)
    }

    fun onFrequentlyVisitedLoaded(models: MutableList<FavoriteEntity>) {
        remoteLogger.log("FavoritesView.onFrequentlyVisitedLoaded")

        gridLayoutList.onFrequentlyVisitedLoaded(models)
    }

    override fun onItemClick(model: FavoriteEntity) {
        itemClickSubject.onNext(model)
    }

    override fun onItemDelete(model: FavoriteEntity) {
        remoteLogger.log("FavoritesView.onItemDelete")

        presenter.delete(model)
    }

    override fun onItemMoved(items: List<FavoriteEntity>) {
        remoteLogger.log("FavoritesView.onItemMoved")

        presenter.updateSpeedDialPositions(items)
    }

    fun onModelsLoaded(models: MutableList<FavoriteEntity>) {
        remoteLogger.log("FavoritesView.onModelsLoaded")

        gridLayoutList.onModelsLoaded(models)
    }

    fun onNewModel(model: FavoriteEntity) {
        remoteLogger.log("FavoritesView.onNewModel")

        gridLayoutList.onNewModel(model)
        // Only additions set isDirty here; deletes and moves do not.
        speedDialScreenshotManager.isDirty = true
    }

    /**
     * GridAutoFitLayoutManager calls this after it computes the span count, so frequently visited
     * items load once the column count is known.
     */
    override fun onSpanCountCalculated() {
        loadFrequentlyVisited()
    }

    /**
     * -1 matches no visibility value, so the first VISIBLE always triggers a load. For example,
     * VISIBLE then VISIBLE loads once, while VISIBLE, GONE, VISIBLE loads twice.
     */
    private var lastVisibility = -1

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (visibility == VISIBLE) {
            if (visibility != lastVisibility) {
                loadFrequentlyVisited()
            }
        }

        lastVisibility = visibility
    }

    fun recreateFavoritesGrid() {
        gridLayoutList.reset()
    }

    fun refreshGrid() {
        remoteLogger.log("FavoritesView.refreshGrid")
        presenter.load()
    }

    fun removeFrequentlyVisited() {
        gridLayoutList.removeFrequentlyVisited()
    }
}
