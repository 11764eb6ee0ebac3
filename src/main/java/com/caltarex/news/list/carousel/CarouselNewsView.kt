/*
 * Horizontal RecyclerView that shows News items through one CarouselNewsViewRenderer and also
 * serves as that renderer's click listener, forwarding taps and long presses to clickListener.
 * registerRendererWithIncognitoSettings must run before setNews, because every item is built with
 * type 0 and needs a renderer for it. invalidateSnap picks snapping and padding from the current
 * orientation and has to be called again after the orientation changes.
 */
package com.caltarex.news.list.carousel

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.extensions.density
import com.caltarex.extensions.dimen
import com.caltarex.extensions.isPortrait
import com.caltarex.news.NewsOnClickListener
import com.caltarex.news.R
import com.caltarex.news.data.News
import com.caltarex.rendererrecyclerview.RendererRecyclerViewAdapter

class CarouselNewsView(
    context: Context,
    attributeSet: AttributeSet? = null
) : RecyclerView(context, attributeSet), NewsOnClickListener {

    private val adapter = RendererRecyclerViewAdapter()

    private val snapHelper = CarouselLinearSnapHelper()

    private var clickListener: NewsOnClickListener? = null
    /**
     * Both paddings are computed once at construction, so invalidateSnap only chooses between
     * them.
     */
    private val portraitPadding = context.density(6)
    private val landscapePadding = context.density(6) + context.dimen(R.dimen.speed_dial_landscape_lr_padding)

    init {
        // Skipped in the layout editor, where the view renders without this setup.
        if (!isInEditMode) {
            layoutManager = SpeedyLinearLayoutManager(context, HORIZONTAL, false)
            setAdapter(this@CarouselNewsView.adapter)
            isNestedScrollingEnabled = false
            // With clipToPadding off, items scroll through the side padding instead of being cut
            // at it.
            clipToPadding = false
            overScrollMode = OVER_SCROLL_NEVER
            setHasFixedSize(true)
            ViewCompat.setNestedScrollingEnabled(this, false);
            invalidateSnap()
        }
    }

    fun invalidateSnap() {
        if (context.isPortrait) {
            snapHelper.attachToRecyclerView(this)
            setPadding(portraitPadding, 0, portraitPadding, 0)
        } else {
            // Passing null detaches the helper, so landscape scrolling does not snap.
            snapHelper.attachToRecyclerView(null)
            setPadding(landscapePadding, 0, landscapePadding, 0)
        }
        // Returns to the first item after the padding change.
        layoutManager?.scrollToPosition(0)
    }

    override fun onNewsItemClicked(newsItem: News) {
        clickListener?.onNewsItemClicked(newsItem)
    }

    override fun onNewsItemLongClicked(newsItem: News) {
        clickListener?.onNewsItemLongClicked(newsItem)
    }

    fun registerRendererWithIncognitoSettings(incognitoSettings: IncognitoSettings) {
        adapter.registerRenderer(CarouselNewsViewRenderer(0, context, incognitoSettings, this))
    }

    fun setNews(news: List<News>) {
        adapter.setItems(news.map { CarouselNewsItemModel(it) })
    }

    fun setOnItemClickListener(clickListener: NewsOnClickListener?) {
        this.clickListener = clickListener
    }

    fun setSnapListener(snapListener: (() -> Unit)?) {
        this.snapHelper.snapListener = snapListener
    }

}
