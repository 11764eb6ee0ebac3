/*
 * Keeps a list of ItemModel and a SparseArray mapping each type to one ViewRenderer. The
 * RecyclerView callbacks look up the renderer by the item's type to create, bind and recycle
 * holders, so every type must be registered before items of that type are shown. Each mutator
 * edits the list and fires the matching notify call. getAllItemsMutable and dataSet hand out the
 * backing list itself, so edits made through them need a manual notify.
 */
package com.caltarex.rendererrecyclerview

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class RendererRecyclerViewAdapter(
  private val useStableIds: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val items = ArrayList<ItemModel>()
  private val renderers = SparseArray<ViewRenderer<ItemModel, RecyclerView.ViewHolder>>()
  
  init {
    if (useStableIds) {
      this.setHasStableIds(true)
    }
  }
  
  override fun getItemId(position: Int): Long {
    return if (useStableIds) {
      // Ids are only as stable and distinct as the items' hashCode values, so a model whose hash
      // changes after display gets a new id.
      items[position].hashCode().toLong()
    } else {
      super.getItemId(position)
    }
  }
  
  override fun getItemCount(): Int {
    return items.size
  }
  
  override fun getItemViewType(position: Int): Int {
    return getItem(position).type
  }
  
  fun getItem(position: Int): ItemModel {
    return items[position]
  }
  
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // viewType comes from getItemViewType, which is item.type, so an unregistered type fails here.
    val renderer = renderers[viewType] ?: throw RuntimeException("Not supported Item View Type: $viewType")
    return renderer.createViewHolder(parent)
  }
  
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)
    val renderer = renderers[item.type] ?: throw UnsupportedViewHolderException(holder)
    renderer.bindView(item, holder)
  }
  
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    // Empty payloads mean a full bind; otherwise the renderer's payload overload runs, and that
    // overload does nothing unless overridden.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position)
    } else {
      val item = getItem(position)
      val renderer = renderers[item.type] ?: throw UnsupportedViewHolderException(holder)
      renderer.bindView(item, holder, payloads)
    }
  }
  
  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    
    try {
      // The position can be NO_POSITION or stale after a removal, so the bounds check and the
      // catch keep recycling from throwing.
      val layoutPosition = holder.adapterPosition
      if (layoutPosition != RecyclerView.NO_POSITION && layoutPosition < items.size) {
        val item = getItem(layoutPosition)
        renderers[item.type]?.onViewRecycled(item, holder)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
  
  /**
   * The cast is unchecked, so correctness relies on the renderer's type being used only by models
   * of type M.
   */
  fun <M : ItemModel, VH : RecyclerView.ViewHolder, VR : ViewRenderer<in M, VH>> registerRenderer(renderer: VR) {
    val type = renderer.type
    
    if (renderers[type] != null) {
      throw RuntimeException("ViewRenderer already exist with this type: " + type)
    }
    
    @Suppress("UNCHECKED_CAST")
    renderers.put(type, renderer as ViewRenderer<ItemModel, RecyclerView.ViewHolder>)
  }
  
  fun <M : ItemModel, VH : RecyclerView.ViewHolder, VR : ViewRenderer<in M, VH>> registerRendererIfNotRegistered(renderer: VR) {
    // Any renderer already holding this type makes the call a no-op, not just this same instance.
    if (isRendererRegistered(renderer)) {
      return
    }
    
    val type = renderer.type
    
    if (renderers[type] != null) {
      throw RuntimeException("ViewRenderer already exist with this type: " + type)
    }
    
    @Suppress("UNCHECKED_CAST")
    renderers.put(type, renderer as ViewRenderer<ItemModel, RecyclerView.ViewHolder>)
  }
  
  fun <M : ItemModel, VH : RecyclerView.ViewHolder, VR : ViewRenderer<in M, VH>> isRendererRegistered(renderer: VR): Boolean {
    return renderers[renderer.type] != null
  }
  
  fun setItem(item: ItemModel, position: Int) {
    // A position equal to size is rejected by this check, since the indexed set below cannot
    // append.
    if (position < 0 || position >= items.size) {
      throw IllegalArgumentException("wrong position: $position, data set size is ${items.size}")
    }
    items[position] = item
    notifyItemChanged(position)
  }
  
  fun setItems(items: List<ItemModel>) {
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }
  
  fun addItem(item: ItemModel, position: Int) {
    // Unlike setItem, a position equal to size is accepted and appends.
    if (position < 0 || position > items.size) {
      throw IllegalArgumentException("wrong position: $position, data set size is ${items.size}")
    }
    items.add(position, item)
    notifyItemInserted(position)
  }
  
  fun addItem(item: ItemModel) {
    items.add(item)
    // For example, with 3 items the new one lands at index 3, and position 3 is notified.
    notifyItemInserted(items.size - 1)
  }
  
  /**
   * @return will return a new list. If you need to modify current items list,
   * call [getAllItemsMutable]
   */
  fun getAllItems(): List<ItemModel> {
    return items.toList()
  }
  
  fun removeItem(position: Int) {
    // There is no bounds check, so an out-of-range position throws from the list itself.
    items.removeAt(position)
    notifyItemRemoved(position)
  }
  
  fun getAllItemsMutable(): ArrayList<ItemModel> {
    // Returns the backing list, so changes made through it are not notified.
    return items
  }
  
  fun addItems(items: List<ItemModel>) {
    // The start is captured before addAll; for example, with 5 existing items and 2 new ones, the
    // range notified is (5, 2).
    val startInsertionPosition = this.items.size
    this.items.addAll(items)
    notifyItemRangeInserted(startInsertionPosition, items.size)
  }
  
  /**
   * The message names only the holder's class.
   */
  class UnsupportedViewHolderException(holderName: RecyclerView.ViewHolder) : RuntimeException("Not supported View Holder: ${holderName.javaClass.simpleName}")
  
  /**
   * This is the same list that getAllItemsMutable returns.
   */
  val dataSet: ArrayList<ItemModel>
    get() = items
}
