/*
 * Relays the provider's category state to the UI on the main thread. It also forwards edits to the
 * provider and tracks whether any edit is still unapplied. Edits mark the state dirty, and
 * applyChanges pushes them once, then resets the flag.
 */
package com.caltarex.newssettings.viewmodel

import androidx.lifecycle.ViewModel
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.provider.CategoriesProvider
import com.caltarex.news.provider.CategoriesProvider.NewsCategoriesState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class CategoriesListViewModel(private val categoriesProvider: CategoriesProvider) : ViewModel() {

    /**
     * A BehaviorSubject replays the latest state to any observer that subscribes later, such as a
     * recreated screen.
     */
    private val categoriesListSubject = BehaviorSubject.create<NewsCategoriesState>()
    private val disposables = CompositeDisposable()

    /**
     * Starts true; each check or order change sets it false until applyChanges runs.
     */
    private var recentChangesApplied = true

    init {
        disposables.addAll(
            categoriesProvider.newsCategoriesStateObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    categoriesListSubject.onNext(it)
                }
        )
    }

    fun applyChanges() {
        // Example: toggling two categories and then calling applyChanges twice reaches the
        // provider once, because the second call sees the flag already true.
        if (recentChangesApplied) return
        categoriesProvider.applyChanges()
        recentChangesApplied = true
    }

    fun getCategoriesListObservable(): Observable<NewsCategoriesState> {
        return categoriesListSubject
    }

    fun isRecentChangesApplied() = recentChangesApplied

    fun onCategoryCheckChanged(category: NewsCategory, enabled: Boolean) {
        categoriesProvider.onCategoryCheckChanged(category, enabled)
        recentChangesApplied = false
    }

    fun onItemsOrderChanged(data: List<NewsCategory>) {
        categoriesProvider.onItemsOrderChanged(data)
        recentChangesApplied = false
    }

    override fun onCleared() {
        // Disposes the provider subscription so no more states are pushed after the ViewModel is
        // gone.
        disposables.clear()
        super.onCleared()
    }
}
