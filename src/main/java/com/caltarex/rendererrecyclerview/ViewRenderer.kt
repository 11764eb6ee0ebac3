/*
 * Base class for per-type renderers. Its type is the key the adapter registers it under and
 * matches against ItemModel.type. Subclasses create holders and bind models, and the payload and
 * recycle hooks do nothing unless overridden.
 */
package com.caltarex.rendererrecyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class ViewRenderer<M : ItemModel, VH : RecyclerView.ViewHolder>(
    val type: Int,
    val context: Context
) {
    abstract fun createViewHolder(parent: ViewGroup?): VH

    abstract fun bindView(model: M, holder: VH)

    open fun bindView(model: M, holder: VH, payloads: List<Any>) {
    }

    open fun onViewRecycled(item: M, holder: VH) {
    }

    fun inflate(
            @LayoutRes layout: Int,
            parent: ViewGroup?,
            attachToRoot: Boolean
    ): View {
        return LayoutInflater.from(context).inflate(layout, parent, attachToRoot)
    }

    fun inflate(@LayoutRes layout: Int, parent: ViewGroup?): View {
        // Defaults to not attaching, because RecyclerView attaches item views itself.
        return inflate(layout, parent, false)
    }
}
