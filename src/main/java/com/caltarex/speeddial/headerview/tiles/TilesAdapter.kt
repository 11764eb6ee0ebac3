/*
 * A pager adapter that keeps its own tile list, builds one TileView per page and matches views
 * back to tiles by id. Single pages are removed through removeView, which drops the list entry and
 * the pager child at the same index and then refreshes the pager.
 */
package com.caltarex.speeddial.headerview.tiles

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.caltarex.speeddial.headerview.tiles.models.Tile
import com.crashlytics.android.Crashlytics

internal class TilesAdapter(val context: Context, private val clickListener: TileClickListener) : PagerAdapter() {

    private val tiles = mutableListOf<Tile>()

    override fun getCount(): Int {
        return tiles.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj as? View
    }

    /**
     * Lets notifyDataSetChanged keep a page at its tile's new index, or drop the page when its
     * tile is gone.
     */
    override fun getItemPosition(obj: Any): Int {
        return if (obj is TileView) {
            getTilePosition(obj.tile)
        } else {
            return PagerAdapter.POSITION_NONE
        }
    }

    fun getTilePosition(tile: Tile?): Int {
        if (tile == null) {
            return PagerAdapter.POSITION_NONE
        }
        // Linear search by id, so a different Tile instance with the same id still matches; the
        // first match wins.
        for ((index, value) in tiles.withIndex()) {
            if (value.id == tile.id) {
                return index
            }
        }
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = TileView(context)
        view.tile = tiles[position]
        view.tileClickListener = clickListener
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    }

    /**
     * Assumes pager children sit at the same indices as tiles; if either removal throws, the whole
     * list and all child views are cleared instead.
     */
    fun removeView(pager: ViewPager, position: Int) {
        try {
            tiles.removeAt(position)
            pager.removeViewAt(position)
        } catch (e: Exception) {
            e.printStackTrace()
            tiles.clear()
            try {
                pager.removeAllViews()
            } catch (e: Exception) {
                try {
                    Crashlytics.logException(e)
                } catch (e: Exception) {
                }
                e.printStackTrace()
            }
        }

        notifyDataSetChanged()
    }

    fun setItems(tiles: List<Tile>) {
        this.tiles.clear()
        this.tiles.addAll(tiles)
        notifyDataSetChanged()
    }

}
