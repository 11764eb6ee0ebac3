/*
 * Builds NewsCategoriesViewModel instances for ViewModelProvider, handing each one the
 * CategoriesProvider this factory was built with.
 */
package com.caltarex.news.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.news.provider.CategoriesProvider
import com.caltarex.news.viewmodel.NewsCategoriesViewModel
import com.ioc.Dependency

@Dependency
class NewsCategoriesViewModelFactory(
    private val categoriesProvider: CategoriesProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Each call constructs a new model; modelClass is not read, so the result is always a
        // NewsCategoriesViewModel cast to T.
        return NewsCategoriesViewModel(categoriesProvider) as T
    }
}
