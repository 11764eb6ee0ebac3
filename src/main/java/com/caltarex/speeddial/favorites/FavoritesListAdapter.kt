/*
 * Feeds a RecyclerView grid of favorites that mixes header rows with item tiles, building each
 * view in code and styling it on every bind. The mutable items list drives everything: view types,
 * drag permission, clicks and deletes all read it by holder position, and onItemMove reorders it
 * in place and then renumbers each entry's position. Edit state lives in isEditState and reaches
 * the tiles through payload binds that only toggle their delete icons. Clicks, drag starts and
 * deletes are passed on through the optional listener fields, and a shared flag lets only one
 * delete animation run at a time.
 */
package com.caltarex.speeddial.favorites

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.caltarex.extensions.density
import com.caltarex.extensions.dimen
import com.caltarex.extensions.drawable
import com.caltarex.extensions.gone
import com.caltarex.extensions.toggleVisible
import com.caltarex.speeddial.R
import com.caltarex.speeddial.favorites.listitem.FavoriteItemView
import com.caltarex.speeddial.favorites.listitem.FavoriteViewHolder
import com.caltarex.speeddial.utils.RoundedCornersTransformation
import com.caltarex.views.SimpleImageButton

import java.util.Collections

/**
 * Covers the deprecated adapterPosition property that the listeners below read.
 */
@Suppress("DEPRECATION")
class FavoritesListAdapter(val inflater: LayoutInflater, private val secureRequestable: SecureRequestable) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter, HeaderDetectable {

    /**
     * View type codes; onCreateViewHolder builds an item tile only for itemViewType and a header
     * for any other value.
     */
    private val headerViewType = 0
    private val itemViewType = 1
    var onItemClick: ItemClickListener<FavoriteEntity>? = null
    var onDeleteItem: ItemDeleteListener? = null
    var onStartDrag: ItemDragListener<FavoriteEntity>? = null
    /**
     * Read by the touch listener and by payload binds, so a change shows only after a rebind with
     * a payload.
     */
    var isEditState: Boolean = false
    /**
     * Shared by every delete button in the adapter; it is set when a delete animation starts and
     * cleared in its end action.
     */
    private var deleteInProgress: Boolean = false

    /**
     * These drawables are loaded once and the same instances are handed to every bound tile.
     */
    private val itemBackground = inflater.context.drawable(R.drawable.speed_dial_item_background)
    private val starIcon = inflater.context.drawable(R.drawable.ic_star)
    private val deleteIcon: Drawable = inflater.context.drawable(R.drawable.ic_delete_favorite)
    private val roundedCorners = RoundedCornersTransformation(
        inflater.context.density(3), 0, RoundedCornersTransformation.CornerType.ALL
    )

    private val addNormalIcon = inflater.context.drawable(R.drawable.ic_speed_dial_add_normal)
    private val addPrivateIcon = inflater.context.drawable(R.drawable.ic_speed_dial_add_private)

    private val secureTitleColor = Color.WHITE
    private val defaultTitleColor = Color.BLACK

    /**
     * Builds a new paint on each header bind, with text size 14 passed through the context's
     * density helper.
     */
    private fun createHeaderPaint(c: Context): TextPaint {

        val textSize = 14
        return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(c, R.color.speedDialHeaderColor)
            this.textSize = c.density(textSize).toFloat()
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }

    /**
     * Starts black; onBindViewHolder then recolours it for secure mode.
     */
    private fun createTitlePaint(c: Context): TextPaint {
        val textSize = 10
        return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = defaultTitleColor
            this.textSize = c.density(textSize).toFloat()
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }

    private fun createBorderPaint(c: Context): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#14979797")
            style = Paint.Style.STROKE
            strokeWidth = c.density(1).toFloat()
        }
    }

    /**
     * Positions in this list are the adapter positions used by every method here.
     */
    var items: MutableList<FavoriteEntity> = mutableListOf()

    override fun canDragHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
        // True only when an item exists at that position and is not the add button; an
        // out-of-range position gives null and so false.
        return items.getOrNull(viewHolder.layoutPosition)?.isAddNewFavoriteButton?.not() == true
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position].isHeader) {
            true -> headerViewType
            else -> itemViewType
        }
    }

    override fun isHeader(position: Int): Boolean {
        // Guards the index so an out-of-range position answers false instead of throwing.
        val last = items.lastIndex
        if (position !in 0..last) {
            return false
        }

        return items[position].isHeader
    }

    override fun isInEditState(): Boolean {
        return isEditState
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // This branch runs only when the view's toString returns this exact text; the header
        // branch below uses the same test.
        if (holder.itemView.toString() == "FavoriteItemView") {
            val titlePaint = createTitlePaint(holder.itemView.context).also {
                // White titles in secure mode, black otherwise.
                it.color = when (secureRequestable.isSecure()) {
                    true -> secureTitleColor
                    else -> defaultTitleColor
                }
            }
            var icon: Drawable = starIcon
            var borderPaint: Paint? = createBorderPaint(holder.itemView.context)

            // The add button swaps the star for a private or normal add icon and drops the border.
            if (item.isAddNewFavoriteButton) {
                icon = when (secureRequestable.isSecure()) {
                    true -> addPrivateIcon
                    else -> addNormalIcon
                }
                borderPaint = null
            }

            (holder.itemView as FavoriteItemView).show(
                item, titlePaint, borderPaint,
                itemBackground, icon, roundedCorners
            )
        }

        if (holder.itemView.toString() == "FavoritesHeaderView") {
            (holder.itemView as FavoritesHeaderView).show(
                item.title, createHeaderPaint(holder.itemView.context),
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than itemViewType produces a header.
        return if (viewType == itemViewType) createItemViewHolder(parent) else createHeaderViewHolder(parent)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // items that aren't draggable stay in place
        val item = items.getOrNull(fromPosition)
        if (item?.isDraggable == false) {
            return
        }
        // Moving forward swaps step by step, e.g. from 1 to 3 swaps (1,2) then (2,3), so the item
        // lands at 3 and the two items it passed each shift back by one.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                //  Shift the moved item forward one step at a time
                Collections.swap(items, i, i + 1)
            }
        } else if (fromPosition >= toPosition + 1) {
            var i = fromPosition
            while (i != toPosition) {
                //  Shift the moved item backward one step at a time
                Collections.swap(items, i, i - 1)
                i--
            }
        }

        // Runs even when both positions are equal, in which case no swap happened.
        notifyItemMoved(fromPosition, toPosition)

        // Every entry is renumbered after each move, so each position field matches its index.
        items.indices.forEach {
            items[it].position = it
        }
    }

    private fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val c = parent.context
        val viewHolder: FavoriteViewHolder
        val itemView = FavoriteItemView(c).also {
            val width: Int = parent.dimen(R.dimen.speed_dial_favorite_item_width)
            val height: Int = parent.dimen(R.dimen.speed_dial_favorite_item_height)

            it.layoutParams = FrameLayout.LayoutParams(width, height)
        }
        val deleteButton = SimpleImageButton(c, deleteIcon, deleteIcon).also {
            // The delete button starts hidden; toggleDeleteIcon shows it in edit state.
            it.toggleVisible(false)
            itemView.addView(it)

            itemView.deleteButton = it
        }
        itemView.also {
            viewHolder = FavoriteViewHolder(it)
            viewHolder.itemView.setOnLongClickListener {
                // Rejects a holder that is no longer bound (negative position) or points past the
                // list end.
                if (items.size <= viewHolder.adapterPosition || viewHolder.adapterPosition < 0) {
                    return@setOnLongClickListener false
                }

                val item = items[viewHolder.adapterPosition]

                // Non-draggable items, such as the add button, leave the long click unhandled.
                if (!item.isDraggable) {
                    return@setOnLongClickListener false
                }

                onStartDrag?.onStartDragOccur(item, viewHolder)
                true
            }

            viewHolder.itemView.setOnTouchListener { _, event ->
                if (viewHolder.adapterPosition == -1) {
                    return@setOnTouchListener false
                }

                val item = items[viewHolder.adapterPosition]

                if (!item.isDraggable) {
                    return@setOnTouchListener false
                }

                // In edit state a touch starts dragging at once and consumes the event; otherwise
                // returning false lets the click and long-click listeners run.
                if (event.action == MotionEvent.ACTION_DOWN && isEditState) {
                    onStartDrag?.onStartDragOccur(item, viewHolder)
                    true
                } else {
                    false
                }
            }

            viewHolder.itemView.setOnClickListener {
                // Clicks are ignored while the shared currentDraggedItemPosition is non-negative.
                if (SimpleItemTouchHelperCallback.currentDraggedItemPosition >= 0) {
                    return@setOnClickListener
                }

                val currentPosition = viewHolder.adapterPosition
                if (currentPosition < 0 || items.size <= currentPosition) {
                    return@setOnClickListener
                }

                onItemClick?.onItemClick(items[currentPosition])
            }
        }

        deleteButton.setOnClickListener {
            // A tap while any tile is still animating away is dropped.
            if (deleteInProgress) {
                return@setOnClickListener
            }
            deleteInProgress = true
            // Shrinks the tile to nothing over 150 ms before the removal is reported.
            ViewCompat.animate(viewHolder.itemView)
                .scaleY(0f)
                .scaleX(0f)
                .setDuration(150)
                .withEndAction(object : Runnable {
                    override fun run() {
                        // The view is hidden and its scale reset so a recycled holder does not
                        // come back at zero size.
                        viewHolder.itemView.gone()
                        viewHolder.itemView.scaleX = 1f
                        viewHolder.itemView.scaleY = 1f
                        (viewHolder.itemView as? FavoriteItemView)?.toggleDeleteIcon(false)
                        // Reports both the layout and adapter positions and leaves removing the
                        // item to the listener.
                        onDeleteItem?.onDeleteItemOccur(viewHolder.layoutPosition, viewHolder.adapterPosition)
                        deleteInProgress = false
                    }
                })
        }
        return viewHolder
    }

    private fun createHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val c = parent.context
        val headerView = FavoritesHeaderView(c)
        headerView.also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.density(56))
        }

        return FavoriteViewHolder(headerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A bind without payloads is a full rebind; with any payload a tile only shows or hides
        // its delete icon.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (holder.itemView.toString() == "FavoriteItemView") {
                (holder.itemView as FavoriteItemView).toggleDeleteIcon(isEditState)
            }
        }
    }

    fun addItem(model: FavoriteEntity) {
        // Reading the last index requires a non-empty list. If the add button is last, the new
        // item goes in front of it so the button stays last: [A, B, +] becomes [A, B, new, +] and
        // insertion at 2 is reported.
        if (items[items.lastIndex].isAddNewFavoriteButton) {
            val lastIndex = items.lastIndex
            items.add(items.lastIndex, model)
            notifyItemInserted(lastIndex)
        } else {
            items.add(model)
            notifyItemInserted(items.lastIndex)
        }
    }

    fun addItems(item: List<FavoriteEntity>) {
        // Copies the given entries into the existing list, replacing its contents, and redraws
        // everything.
        items.clear()
        items.addAll(item)
        notifyDataSetChanged()
    }
}
