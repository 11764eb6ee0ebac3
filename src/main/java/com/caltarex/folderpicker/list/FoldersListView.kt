/*
 * A RecyclerView that owns its folder adapter and sticky-header decoration and exposes a small API
 * to fill them. show() sets the header state and replaces the items, then refreshes the adapter
 * and the cached headers. An observer also drops cached headers on full data changes. Header taps
 * reach the caller only while the back arrow is shown. The header touch listener is added on
 * attach and removed on detach, and all wiring is skipped in edit-mode preview.
 */
package com.caltarex.folderpicker.list

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.decorators.DividerItemDecoration
import com.caltarex.folderpicker.data.FolderModel
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener

class FoldersListView<T : FolderModel>(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    private val adapter = FoldersAdapter<T>(context)
    private val headersDecoration = StickyRecyclerHeadersDecoration(adapter)
    /**
     * Assigned only outside edit mode, and read only behind the same isInEditMode guard.
     */
    private lateinit var headersTouchListener: StickyRecyclerHeadersTouchListener
    private var headerClickListener: (() -> Unit)? = null

    init {
        if (!isInEditMode) {
            // The decoration caches header views, and onChanged drops them so a new title or arrow
            // state is drawn.
            adapter.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() {
                    headersDecoration.invalidateHeaders()
                }
            })
            addItemDecoration(headersDecoration)
            setAdapter(this@FoldersListView.adapter)
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context))

            headersTouchListener = StickyRecyclerHeadersTouchListener(this, headersDecoration)
            headersTouchListener.setOnHeaderClickListener(object :
                StickyRecyclerHeadersTouchListener.OnHeaderClickListener {
                override fun onHeaderClick(header: View?, position: Int, headerId: Long) {
                    if (adapter.showBackArrow) {
                        headerClickListener?.invoke()
                    }
                }
            })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) addOnItemTouchListener(headersTouchListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds rows so configuration-dependent resources, such as the RTL arrow choice, are
        // applied again.
        adapter.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) removeOnItemTouchListener(headersTouchListener)
    }

    fun setDefaultChooserTitle(title: String) {
        this.adapter.defaultChooserTitle = title
    }

    fun setHeaderClickListener(listener: (() -> Unit)?) {
        headerClickListener = listener
    }

    fun setOnItemClickListener(listener: FoldersAdapter.ItemClickListener<T>) {
        adapter.listener = listener
    }

    fun show(currentFolder: FolderModel?, list: List<T>, showBackArrow: Boolean) {
        // Header state is set before notifying, so the rebinding headers read the new values.
        adapter.showBackArrow = showBackArrow
        adapter.currentFolder = currentFolder
        if (!adapter.items.isNullOrEmpty())
            adapter.items.clear()
        // The elements are copied into the adapter's own list. Later changes to the caller's list
        // show only after show is called again.
        adapter.items.addAll(list)
        adapter.notifyDataSetChanged()
        headersDecoration.invalidateHeaders()
    }
}
