/*
 * Hosts the favorites grid: a RecyclerView bound to FavoritesListAdapter, with an auto-fit grid
 * layout manager, spacing decoration, a custom item animator and an ItemTouchHelper for drag
 * reordering. The adapter reports clicks, drag starts and deletes back to this view. The view
 * passes the results on to GridLayoutListener and, through a weak reference that may already be
 * cleared, to FavoritesViewOutput. The first drag puts the adapter into edit state, and the
 * action-done path takes it out again. Every method works on the adapter's items list, either
 * changing it in place and sending matching notify calls, or diffing old against new lists for the
 * frequently visited section.
 */
package com.caltarex.speeddial.favorites

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.di.FavoritesEditStateListener
import com.caltarex.extensions.dimen
import com.caltarex.extensions.hideKeyboardOnScroll
import com.caltarex.extensions.vibrate
import com.caltarex.speeddial.R
import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
class FavoritesGridLayoutListView(
    context: Context,
    val listAdapter: FavoritesListAdapter,
    var listener: GridLayoutListener?,
    private val favoritesViewOutput: WeakReference<FavoritesViewOutput>
) : FrameLayout(context), ItemClickListener<FavoriteEntity>, ItemDragListener<FavoriteEntity>, ItemDeleteListener,
        FavoritesEditStateListener, ViewDragEvents {

    /**
     * The grid is built once, while the view is constructed. The adapter's click, drag and delete
     * hooks all point back at this view.
     */
    private val recyclerView = RecyclerView(context)
        .apply {
            id = R.id.favoritesRecyclerView
            clipChildren = false
            clipToPadding = false
            overScrollMode = View.OVER_SCROLL_NEVER
            val minItemSize = this@FavoritesGridLayoutListView.dimen(R.dimen.speed_dial_favorite_item_width)
            // The layout manager gets the minimum item width from speed_dial_favorite_item_width,
            // together with the adapter and the listener.
            layoutManager = GridAutoFitLayoutManager(context, minItemSize, listAdapter, listener)
            addItemDecoration(GridSpacesItemDecoration())
            this.adapter = listAdapter
            itemAnimator = FavoritesItemAnimator()
            // With nested scrolling off, the list does not pass nested scroll events to its
            // parent.
            ViewCompat.setNestedScrollingEnabled(this, false)

            listAdapter.onItemClick = this@FavoritesGridLayoutListView
            listAdapter.onStartDrag = this@FavoritesGridLayoutListView
            listAdapter.onDeleteItem = this@FavoritesGridLayoutListView

            val callback = SimpleItemTouchHelperCallback(
                listAdapter,
                this@FavoritesGridLayoutListView
            )
            // itemTouchHelper is a lateinit property declared further down. Assigning it inside
            // this initializer works because a lateinit property has no initializer of its own to
            // overwrite the value later.
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper.attachToRecyclerView(this)
            hideKeyboardOnScroll()
        }

    init {
        clipChildren = false
        clipToPadding = false
        // The grid is only added at runtime, not in the layout editor preview.
        if (!isInEditMode) {
            addView(recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    fun onModelsLoaded(models: List<FavoriteEntity>) {
        listAdapter.addItems(models)
    }

    fun onNewModel(model: FavoriteEntity) {
        // With the frequently visited header at index 3, the model goes in at index 2. The item
        // that was there moves to index 3 and stays directly above the header. If there is no
        // header, the model is simply appended.
        val frequentlyVisitedHeaderIndex = listAdapter.items.indexOfFirst { it.isFrequentlyVisitedHeader }
        if (frequentlyVisitedHeaderIndex != -1) {
            val lastFavoriteItemIndex = frequentlyVisitedHeaderIndex - 1
            listAdapter.items.add(lastFavoriteItemIndex, model)
            listAdapter.notifyItemInserted(lastFavoriteItemIndex)
        } else {
            listAdapter.addItem(model)
        }
    }

    override fun onItemClick(model: FavoriteEntity) {
        // Any item click also fires the action-done handling on the view output before the
        // listener sees the click.
        favoritesViewOutput.get()?.clickOnActionDoneButton()
        listener?.onItemClick(model)
    }

    override fun onStartDragOccur(model: FavoriteEntity, holder: RecyclerView.ViewHolder) {
        // Only the first drag switches into edit state, vibrates and shows the done button. Later
        // drags only scale and start.
        if (listAdapter.isEditState.not()) {
            context.vibrate()
            listAdapter.isEditState = true
            favoritesViewOutput.get()?.setActionDoneButtonVisible()

            listAdapter.items.forEachIndexed { index, favoriteEntity ->
                if (!favoriteEntity.isAddNewFavoriteButton) {
                    // Every item except the add button is rebound with a payload, so it can redraw
                    // for edit mode.
                    listAdapter.notifyItemChanged(index, emptyList)
                }
            }
        }
        // The enlargement is posted to the item's message queue. setNormalScaleForDraggedItem
        // reverses it.
        holder.itemView.post {
            ViewCompat.animate(holder.itemView).scaleX(1.1f).scaleY(1.1f).setDuration(100L)
        }
        itemTouchHelper.startDrag(holder)
    }

    override fun onFavoritesEditStateChange() {
        // Leaves edit state if it is on, then runs the same action-done handling as a click.
        if (listAdapter.isEditState) {
            listAdapter.isEditState = false
        }
        favoritesViewOutput.get()?.clickOnActionDoneButton()
    }

    override fun onItemMoved() {
        // Item decorations are invalidated so spacing is recomputed for the new positions. The
        // listener then receives the whole reordered list.
        recyclerView.invalidateItemDecorations()
        listener?.onItemMoved(listAdapter.items)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (recyclerView.layoutManager as GridAutoFitLayoutManager).destroy()
    }

    override fun canDropOver(current: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
        // A null holder, or a position outside items (such as NO_POSITION), refuses the drop. A
        // favorite may land only on a draggable favorite, while a frequently visited item may land
        // on any draggable item. For example, dragging a favorite onto a frequently visited item
        // returns false.
        if (target == null || current == null) return false

        val targetModel = listAdapter.items.getOrNull(target.adapterPosition) ?: return false
        val currentModel = listAdapter.items.getOrNull(current.adapterPosition) ?: return false

        return when {
            targetModel.isAddNewFavoriteButton -> false
            currentModel.isFrequentlyVisited.not() and targetModel.isFrequentlyVisited.not() and targetModel.isDraggable -> true
            currentModel.isFrequentlyVisited and targetModel.isDraggable -> true
            else -> false
        }
    }

    override fun setNormalScaleForDraggedItem(layoutPosition: Int) {
        // findViewByPosition can return null when the item is not laid out, and then nothing is
        // animated.
        if (layoutPosition != RecyclerView.NO_POSITION) {
            val draggedView = recyclerView.layoutManager?.findViewByPosition(layoutPosition)
            draggedView?.post {
                ViewCompat.animate(draggedView).scaleX(1f).scaleY(1f).setDuration(100L)
            }
        }
    }

    override fun onDragModeChanged(isInDragMode: Boolean) {
        favoritesViewOutput.get()?.onDragModeChanged(isInDragMode)
    }

    /**
     * Assigned inside the recyclerView initializer above.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Removes the item at adapterPosition and reports the removal at adapterPosition to the
     * adapter.
     */
    override fun onDeleteItemOccur(layoutPosition: Int, adapterPosition: Int) {
        val count = listAdapter.items.size
        // Positions out of range, such as -1 from a stale holder, are ignored. The listener is
        // told before the entity leaves the list.
        if (adapterPosition in 0 until count) {
            listener?.onItemDelete(listAdapter.items[adapterPosition])
            listAdapter.items.removeAt(adapterPosition)
            listAdapter.notifyItemRemoved(adapterPosition)
        }
    }

    /**
     * This payload for notifyItemChanged holds one element.
     */
    val emptyList: List<Any> = listOf("")

    fun isInEditState(): Boolean = listAdapter.isEditState

    fun onActionDoneButtonClick() {
        val frequentlyVisitedHeaderPosition =
                listAdapter.items.indexOfFirst { favEntity ->
                    favEntity.isFrequentlyVisitedHeader
                }

        listAdapter.isEditState = false

        val allEntities = listAdapter.items
        allEntities.forEachIndexed { index, favEntity ->
            if (!favEntity.isAddNewFavoriteButton) {
                listAdapter.notifyItemChanged(index, emptyList)
            }

            // No header gives -1, so nothing is promoted. Example: [V1, F1, Add, Header] after V1
            // is dragged to the top gives header 3. V1 is at 0, below 3, so it stops being
            // frequently visited and is reported.
            if (index < frequentlyVisitedHeaderPosition && favEntity.isFrequentlyVisited) {
                favEntity.isFrequentlyVisited = false
                listener?.onFrequentlyMovedToFavorites(favEntity)
            }
        }

        // A header with nothing after it is removed.
        if (frequentlyVisitedHeaderPosition != -1 && allEntities.lastIndex == frequentlyVisitedHeaderPosition) {
            allEntities.removeAt(frequentlyVisitedHeaderPosition)
            listAdapter.notifyItemRemoved(frequentlyVisitedHeaderPosition)
        }
    }

    /**
     * Replaces the frequently visited section with [models]; an empty list removes it together with its header.
     */
    fun onFrequentlyVisitedLoaded(models: List<FavoriteEntity>) {
        // The snapshot taken before mutation is the old side of the diff.
        val originalList = listAdapter.items.toList()
        val newList = originalList.toMutableList()
        newList.removeAll { it.isFrequentlyVisited || it.isFrequentlyVisitedHeader }
        newList += models
        // Items are replaced before the updates are dispatched, so the adapter already holds the
        // new list when the change notifications arrive.
        listAdapter.items.clear()
        listAdapter.items += newList
        val callback = FavoritesDiffUtilCallback(originalList, newList)
        // The diff is calculated on the calling thread.
        val result = DiffUtil.calculateDiff(callback)
        result.dispatchUpdatesTo(listAdapter)
    }

    fun getCurrentFavoriteItems(): List<FavoriteEntity> {
        return listAdapter.items.filter { fav ->
            fav.isFrequentlyVisited.not() and fav.isAddNewFavoriteButton.not() and fav.isHeaderItem.not() and fav.isFolder.not()
        }
    }

    /**
     * Works like onFrequentlyVisitedLoaded with an empty list: the section and its header are
     * removed and the change is animated through the diff.
     */
    fun removeFrequentlyVisited() {
        val originalList = listAdapter.items.toList()
        val newList = originalList.toMutableList()
        newList.removeAll { it.isFrequentlyVisited || it.isFrequentlyVisitedHeader }
        listAdapter.items.clear()
        listAdapter.items += newList
        val callback = FavoritesDiffUtilCallback(originalList, newList)
        val result = DiffUtil.calculateDiff(callback)
        result.dispatchUpdatesTo(listAdapter)
    }

    override fun toggleAddFavorite(isHide: Boolean) {
        val addFavoritesHolderPosition =
                listAdapter.items.indexOfFirst { favEntity ->
                    favEntity.isAddNewFavoriteButton
                }
        val alpha = if (isHide) 0f else 1f
        // If the add button has no laid-out view, nothing is animated.
        val addFavoriteView = recyclerView.layoutManager?.findViewByPosition(addFavoritesHolderPosition) ?: return
        ViewCompat.animate(addFavoriteView).setDuration(150L).alpha(alpha)
    }

    fun reset() {
        (recyclerView.layoutManager as GridAutoFitLayoutManager).reset()
        // Rebinds every item after the layout manager resets.
        listAdapter.notifyDataSetChanged()
    }
}
