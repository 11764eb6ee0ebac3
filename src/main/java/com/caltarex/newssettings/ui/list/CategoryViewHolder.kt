/*
 * Binds one category row: title, icon and enabled checkbox. The row can be dragged by its handle
 * but never swiped. A checkbox toggle is reported through the weakly held listener with the
 * category bound at the time.
 */
package com.caltarex.newssettings.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.caltarex.news.R
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.data.getCategoryDrawableId
import com.thesurix.gesturerecycler.GestureViewHolder
import java.lang.ref.WeakReference

class CategoryViewHolder(itemView: View, private val categoryCheckChangeListener: WeakReference<CategoryCheckChangeListener>) :
    GestureViewHolder(itemView) {

    /**
     * Only this handle view starts a drag.
     */
    override fun getDraggableView(): View? {
        return itemView.findViewById<ImageView>(R.id.move_category_trigger)
    }

    override fun canSwipe() = false

    override fun canDrag() = true

    fun show(category: NewsCategory) {
        itemView.findViewById<TextView>(R.id.category_name).text = category.title
        itemView.findViewById<ImageView>(R.id.category_image).setImageResource(category.getCategoryDrawableId())

        // Detaching the old listener first stops the programmatic isChecked below from firing a
        // recycled row's previous callback.
        itemView.findViewById<AppCompatCheckBox>(R.id.check_box).setOnCheckedChangeListener(null)
        itemView.findViewById<AppCompatCheckBox>(R.id.check_box).isChecked = category.isEnabled

        // The lambda captures this call's category; if the listener has been collected, get()
        // returns null and the toggle is dropped.
        itemView.findViewById<AppCompatCheckBox>(R.id.check_box).setOnCheckedChangeListener { _, isChecked ->
            categoryCheckChangeListener.get()?.onCategoryCheckChanged(category, isChecked)
        }
    }
}
