/*
 * Exposes the latest loaded news categories to the UI. The init block subscribes to the provider's
 * state stream and forwards loaded states into a BehaviorSubject, which replays the last list to
 * each new observer on the main thread. The subscription is held in a CompositeDisposable that
 * onCleared clears.
 */
package com.caltarex.news.viewmodel

import androidx.lifecycle.ViewModel
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.provider.CategoriesProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class NewsCategoriesViewModel(categoriesProvider: CategoriesProvider) : ViewModel() {
    private val disposables = CompositeDisposable()

    private val newsCategoriesSubject = BehaviorSubject.create<List<NewsCategory>>()

    init {
        disposables.addAll(categoriesProvider.newsCategoriesStateObservable
                .subscribe {
                    // Any other state is ignored, so the subject keeps emitting the previously
                    // loaded list.
                    if (it is CategoriesProvider.NewsCategoriesState.NewsCategoriesLoaded) {
                        newsCategoriesSubject.onNext(it.categories)
                    }
                }
        )
    }

    fun getNewsCategoriesObservable(): Observable<List<NewsCategory>> {
        return newsCategoriesSubject.observeOn(AndroidSchedulers.mainThread())
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
