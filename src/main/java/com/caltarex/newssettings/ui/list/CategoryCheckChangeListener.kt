/*
 * Callback that carries a category checkbox toggle and its new checked state to whoever owns the
 * list.
 */
package com.caltarex.newssettings.ui.list

import com.caltarex.news.data.NewsCategory

interface CategoryCheckChangeListener {
    fun onCategoryCheckChanged(category: NewsCategory, isEnabled: Boolean)
}
