/*
 * Backs a drag-reorderable list of news categories. Each view holder gets only a weak reference to
 * the shared CategoryCheckChangeListener, so checkbox toggles flow from holder to listener. The
 * owner can then call onCategoryCheckChanged to update the matching entry in the adapter's data,
 * matched by id.
 */
package com.caltarex.newssettings.ui.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.caltarex.news.R
import com.caltarex.news.data.NewsCategory
import com.crashlytics.android.Crashlytics
import com.thesurix.gesturerecycler.GestureAdapter
import java.lang.ref.WeakReference

class CategoriesAdapter(context: Context, private val categoryCheckChangeListener: CategoryCheckChangeListener) :
    GestureAdapter<NewsCategory, CategoryViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)

    @Suppress("ControlFlowWithEmptyBody")
    fun onCategoryCheckChanged(category: NewsCategory, enabled: Boolean) {
        try {
            // If no item has this id, indexOfFirst returns -1 and the assignment throws, which the
            // outer catch absorbs.
            val i = data.indexOfFirst { it.id == category.id }
            data[i] = category.apply { isEnabled = enabled }
        } catch (e: Exception) {
            // A failure while logging is swallowed, so the stack trace below is still printed.
            try {
                Crashlytics.logException(e)
            } catch (e: Exception) {
            }
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view: View = layoutInflater.inflate(R.layout.list_item_category, parent, false)
        // The weak reference keeps holders from holding the listener alive.
        return CategoryViewHolder(view, WeakReference(categoryCheckChangeListener))
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A position outside the data binds nothing and leaves the row's old content.
        data.getOrNull(position)?.let { holder.show(it) }
    }
}
