/*
 * A view pager showing speed-dial tiles from an activity-scoped view model, which also acts as
 * each tile view's click listener. Each tile list the view model emits replaces the adapter's
 * contents, and each clicked tile goes to the supplied listener. Each removed tile is looked up by
 * id and taken out of both the adapter and the pager. Subscriptions are dropped on detach and
 * rebuilt on attach when none are held, and the edit-mode preview skips the view model entirely.
 */
package com.caltarex.speeddial.headerview.tiles

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.caltarex.extensions.dimen
import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.displayWidth
import com.caltarex.extensions.isPortrait
import com.caltarex.speeddial.R
import com.caltarex.speeddial.di.TilesViewModelFactory
import com.caltarex.speeddial.headerview.tiles.models.Tile
import io.reactivex.disposables.CompositeDisposable

@SuppressLint("ViewConstructor")
class TilesPagerView(context: Context, tilesViewModelFactory: TilesViewModelFactory, private val tilesOnClickListener: TilesOnClickListener) : ViewPager(context) {

    private val disposables = CompositeDisposable()
    private lateinit var tilesAdapter: TilesAdapter
    private lateinit var tilesViewModel: TilesViewModel

    init {
        clipToPadding = false
        clipChildren = false
        layoutTransition = LayoutTransition()
        offscreenPageLimit = 5
        overScrollMode = View.OVER_SCROLL_NEVER
        if (!isInEditMode) {
            // The context must be an AppCompatActivity or this cast throws; the view model is then
            // shared across the activity.
            tilesViewModel = ViewModelProviders.of(context as AppCompatActivity, tilesViewModelFactory)
                .get(TilesViewModel::class.java)
            tilesAdapter = TilesAdapter(context, tilesViewModel)
            applySidePadding()
            bindViewModelObservables()

            tilesViewModel.loadTiles()
            id = R.id.speedDialHeaderView
        }
    }

    private fun getDeviceScreenWidth(): Int {
        return if (isPortrait()) displayWidth() else displayHeight()
    }

    fun setTiles(tiles: List<Tile>) {
        tilesAdapter.setItems(tiles)
        // Reassigning the adapter makes the pager rebuild its pages from the new list.
        adapter = tilesAdapter
    }

    fun applySidePadding() {
        // Centres one tile with half of a 16 dp gap on each side, using the display width in
        // portrait and the height otherwise; for example, a 1080 px side, a 900 px tile and a 48
        // px gap give (1080 - 900 - 48) / 2 = 66 px of padding.
        val tileWidth = dimen(R.dimen.speed_dial_tile_width)
        val interpageDistance = density(16)
        val sidePadding = (getDeviceScreenWidth() - tileWidth - interpageDistance) / 2
        if (sidePadding > 0) {
            setPadding(sidePadding, 0, sidePadding, 0)
        }
    }

    private fun bindViewModelObservables() {
        disposables.addAll(
            tilesViewModel.getTilesListObservable().subscribe { tiles ->
                setTiles(tiles)
            },
            tilesViewModel.getTileClickedObservable().subscribe { tile ->
                tilesOnClickListener.onTileClicked(tile)
            },
            tilesViewModel.getTileRemovedObservable().subscribe { tile ->
                val tilePosition = tilesAdapter.getTilePosition(tile)
                // An unknown tile yields POSITION_NONE, which is negative, so it is ignored.
                if (tilePosition >= 0) {
                    tilesAdapter.removeView(this, tilePosition)
                }
            }
        )
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The init block already subscribed, so this size check stops the first attach from
        // subscribing twice; after a detach has cleared the subscriptions, this resubscribes.
        if (!isInEditMode && disposables.size() == 0) {
            bindViewModelObservables()
        }
    }

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    fun showTilesForTest(tiles: List<Tile>) {
        tilesViewModel.showTiles(tiles)
    }
}
