package com.caltarex.browser.lite.tabs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.basetabsmanager.emptyview.PrivateEmptyView
import com.caltarex.basetabsmanager.emptyview.PrivateEmptyViewPassCodeClickListener
import com.caltarex.browser.lite.R
import java.lang.ref.WeakReference

/**
 * One page of the tabs screen: a list of tab cards over the given tabs, which it shares with the
 * caller. A click on a card selects its tab; the close button or a swipe asks the host to remove
 * it. The private page also holds the empty view that shows while it has no tabs.
 */
class PagerTabsView<T>(
    context: Context,
    private val tabs: MutableList<TabManagerModel>,
    private val isPrivate: Boolean,
    private val host: T
) : FrameLayout(context) where T : TabClickListener, T : PrivateEmptyViewPassCodeClickListener {

    val adapter = TabsAdapter()
    var emptyView: PrivateEmptyView? = null
        private set

    init {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    host.onTabRemoveClicked(tabs[position], position)
                }
            }
        }).attachToRecyclerView(recyclerView)
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        if (isPrivate) {
            emptyView = PrivateEmptyView(context).apply {
                setSetPassCodeClickListener(WeakReference<PrivateEmptyViewPassCodeClickListener>(host))
                toggle(tabs.isEmpty())
            }
            addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun getTabs(): List<TabManagerModel> = tabs

    inner class TabsAdapter : RecyclerView.Adapter<TabViewHolder>() {

        override fun getItemCount() = tabs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val holder = TabViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_tab, parent, false))
            // Positions are read at click time, so they stay right after rows were removed.
            holder.itemView.setOnClickListener {
                holder.adapterPosition.let { if (it != RecyclerView.NO_POSITION) host.onTabClicked(tabs[it]) }
            }
            holder.closeButton.setOnClickListener {
                holder.adapterPosition.let { if (it != RecyclerView.NO_POSITION) host.onTabRemoveClicked(tabs[it], it) }
            }
            return holder
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            holder.show(tabs[position])
        }

        fun remove(position: Int) {
            tabs.removeAt(position)
            notifyItemRemoved(position)
        }

        fun clearAll() {
            tabs.clear()
            notifyDataSetChanged()
        }

        fun isEmpty() = tabs.isEmpty()
    }

    inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val header: View = view.findViewById(R.id.tab_header)
        private val title: TextView = view.findViewById(R.id.tab_title)
        private val url: TextView = view.findViewById(R.id.tab_url)
        private val screenshot: ImageView = view.findViewById(R.id.tab_screenshot)
        val closeButton: View = view.findViewById(R.id.tab_close)

        fun show(model: TabManagerModel) {
            header.setBackgroundColor(model.themeColor())
            title.setTextColor(model.themeAssetColor())
            url.setTextColor(model.themeSecondaryAssetColor())
            title.text = model.title()
            url.text = model.url()
            // The screenshot manager shows the loaded image only while the view still carries
            // the key of the tab it was loaded for.
            val key = model.picassoUrl()
            screenshot.setTag(R.id.tabs_image_key, key)
            model.manager.fetchAndSetTabScreenShotInImageView(screenshot, null, key, isPrivate)
        }
    }
}
