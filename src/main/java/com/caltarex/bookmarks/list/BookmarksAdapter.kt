/*
 * Backs a bookmark list in a RecyclerView with three row kinds (a go-up row, folder rows and
 * bookmark rows), chosen per item, with the layout resource serving as the view type. Each created
 * holder gets click, long-click and context-menu listeners that push events into public
 * PublishSubjects, so callers subscribe instead of passing callbacks. The items list is shared
 * mutable state: the owning view replaces or edits it and must then send the matching notify call.
 * During a drag, onItemMove reorders items by adjacent swaps and then renumbers placementIndex so
 * the first row holds the highest value.
 */
package com.caltarex.bookmarks.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.R
import com.caltarex.bookmarks.drag_drop.BookmarksItemTouchHelper
import com.caltarex.bookmarks.list.holders.BookmarkFolderViewHolder
import com.caltarex.bookmarks.list.holders.BookmarkViewHolder
import com.caltarex.bookmarks.list.holders.GoUpViewHolder
import io.reactivex.subjects.PublishSubject
import java.util.Collections

class BookmarksAdapter constructor(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), BookmarksItemTouchHelper {

    /**
     * Emits the bound entity when a bookmark row is tapped; this class never completes any of
     * these subjects, so subscribers stay attached for the adapter's lifetime.
     */
    var bookmarkClickSubject: PublishSubject<BookmarkEntity> = PublishSubject.create()
    var folderClickSubject: PublishSubject<BookmarkEntity> = PublishSubject.create()
    var goUpClickSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Emits the holder itself on long press of folder or bookmark rows so a listener can hand it
     * to a drag helper; the go-up row gets no long-click listener.
     */
    var longClickSubject: PublishSubject<RecyclerView.ViewHolder> = PublishSubject.create()

    // item position, layout position
    var bookmarkContextMenuClickSubject: PublishSubject<Pair<Int, Int>> = PublishSubject.create()
    /**
     * Same pair shape as the bookmark variant, sent from a folder row's context_menu button.
     */
    var folderContextMenuClickSubject: PublishSubject<Pair<Int, Int>> = PublishSubject.create()

    /**
     * Replaced wholesale or mutated by the owning list view; every change must be followed by a
     * notify call, or positions read by the click listeners can point at the wrong entry.
     */
    var items: MutableList<BookmarkEntity> = mutableListOf()

    override fun getItemCount() = items.size

    /**
     * isGoUpFolder is checked before isFolder, so an item flagged as both renders as the go-up
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items[position].isGoUpFolder -> R.layout.list_item_go_up
            items[position].isFolder -> R.layout.list_item_bookmark_folder
            else -> R.layout.list_item_bookmark
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemAtPosition(position: Int) = items[position]

    /**
     * Go-up holders are not bound, so their row shows the inflated layout unchanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BookmarkViewHolder -> holder.show(items[position])
            is BookmarkFolderViewHolder -> holder.show(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(viewType, parent, false)

        // Any view type other than the go-up and folder layouts falls to the bookmark branch.
        when (viewType) {
            R.layout.list_item_go_up -> {
                val goUpViewHolder = GoUpViewHolder(view)
                // Emits Unit; the row's item is never read.
                goUpViewHolder.itemView.setOnClickListener { goUpClickSubject.onNext(Unit) }

                return goUpViewHolder
            }
            R.layout.list_item_bookmark_folder -> {
                val viewHolder = BookmarkFolderViewHolder(view)
                viewHolder.attachLongClickListener()

                viewHolder.itemView.setOnClickListener {
                    // adapterPosition is read at click time, not at creation, because one holder
                    // is rebound to many rows. It can be NO_POSITION while a change is pending,
                    // and then the click is ignored.
                    val position = viewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) folderClickSubject.onNext(items[position])
                }

                viewHolder.itemView.findViewById<ImageButton>(R.id.context_menu).setOnClickListener {
                    // Both positions are read at click time: adapterPosition reflects pending
                    // adapter changes, while layoutPosition is where the row currently sits on
                    // screen.
                    folderContextMenuClickSubject.onNext(Pair(viewHolder.adapterPosition, viewHolder.layoutPosition))
                }

                return viewHolder
            }
            else -> {
                val view = inflater.inflate(viewType, parent, false)
                val viewHolder = BookmarkViewHolder(view)
                viewHolder.attachLongClickListener()

                viewHolder.itemView.setOnClickListener {
                    val position = viewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) bookmarkClickSubject.onNext(items[position])
                }

                viewHolder.itemView.findViewById<ImageButton>(R.id.context_menu).setOnClickListener {
                    bookmarkContextMenuClickSubject.onNext(Pair(viewHolder.adapterPosition, viewHolder.layoutPosition))
                }

                return viewHolder
            }
        }
    }

    /**
     * Returning true consumes the long press, so the regular click listener does not also fire for
     * that gesture.
     */
    private fun RecyclerView.ViewHolder.attachLongClickListener(){
        this.itemView.setOnLongClickListener {
            longClickSubject.onNext(this)
            true
        }
    }

    /**
     * Moving from 1 to 3 swaps (1,2) then (2,3), so the item bubbles down to 3 and the two below
     * it shift up by one; moving from 3 to 1 runs i = 3, 2, swapping upward. A single
     * notifyItemMoved with the original endpoints then animates the row as one move.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // move item in `fromPosition` to `toPosition` in adapter.

        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                swapItems(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                swapItems(items, i, i - 1)
            }
        }

        // Notify itemMoved
        notifyItemMoved(fromPosition, toPosition)

        // With 4 items, index 0 gets 4 and index 3 gets 1, so placementIndex falls from top to
        // bottom, replacing whatever values swapItems exchanged.
        for (i in 0 until items.size) {

            // update each items' priority according to new order.
            // e.g, List(1,2,3,4,5) --> List(5,4,3,2,1)
            items[i].placementIndex = (items.size - i).toLong()
        }
    }

    /**
     * Swap items and change their priority.
     */
    private fun swapItems(list: List<BookmarkEntity>, fromIndex: Int, toIndex: Int) {
        // Collections.swap needs a mutable list at runtime although the parameter is typed List;
        // the only caller passes the adapter's MutableList.
        val from = list[fromIndex]
        val to = list[toIndex]

        var temp = from.placementIndex
        from.placementIndex = to.placementIndex
        to.placementIndex = temp

        Collections.swap(list, fromIndex, toIndex)
    }
}
