/*
 * Supplies folder rows and one sticky header to a RecyclerView. The owner replaces the items list
 * wholesale and sets showBackArrow and currentFolder before notifying. Header binding reads those
 * adapter-wide values. A row tap passes the item at the tapped position to the listener.
 */
package com.caltarex.folderpicker.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.folderpicker.R
import com.caltarex.folderpicker.data.FolderModel
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

class FoldersAdapter<T : FolderModel>(
    context: Context,
    var defaultChooserTitle: String = ""
) : RecyclerView.Adapter<FolderViewHolder>(), StickyRecyclerHeadersAdapter<HeaderViewHolder> {

    private val inflater = LayoutInflater.from(context)
    var items: MutableList<T> = mutableListOf<T>()
    var listener: FoldersAdapter.ItemClickListener<T>? = null
    var showBackArrow: Boolean = false
    var currentFolder: FolderModel? = null

    override fun getItemCount(): Int = items.size

    /**
     * Every position shares id 0, so the decoration draws a single header for the whole list.
     */
    override fun getHeaderId(position: Int): Long = 0L

    /**
     * Header content comes from the adapter-wide flag and current folder, not from the row at
     * position.
     */
    override fun onBindHeaderViewHolder(holder: HeaderViewHolder?, position: Int) {
        items[position].also {
            holder?.show(showBackArrow, currentFolder)
        }
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        items[position].also {
            holder.show(it)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderViewHolder {
        // defaultChooserTitle is captured when the holder is created, so later changes reach only
        // headers created afterwards.
        return HeaderViewHolder(
            inflater.inflate(
                R.layout.folder_picker_list_item_header,
                parent,
                false
            ), defaultChooserTitle
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val holder = FolderViewHolder(
            inflater.inflate(
                R.layout.folder_picker_list_item_folder,
                parent,
                false
            )
        )

        // Attached once per holder, the click handler reads the position at tap time, so it stays
        // correct after rebinding. Taps on a holder with NO_POSITION are ignored.
        holder.itemView.setOnClickListener {
            holder.adapterPosition.let { clicked ->
                if (clicked != RecyclerView.NO_POSITION) {
                    listener?.onItemClicked(items[clicked])
                }
            }
        }
        return holder
    }

    interface ItemClickListener<T : FolderModel> {
        fun onItemClicked(item: T)
    }
}
