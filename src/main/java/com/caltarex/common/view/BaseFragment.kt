/*
 * Base fragment that ties RxJava subscriptions and coroutines to its lifecycle and wires an
 * optional toolbar's navigation icon. When the view is created, it looks up a view with id
 * toolbar, keeps it for the setTitle overloads and turns its navigation clicks into an Observable.
 * It then calls subscribeToObservables so subclasses can add their own subscriptions to the shared
 * CompositeDisposable. Those subscriptions are cleared in onDestroyView and onDetach, and the
 * coroutine job is cancelled in onDestroy.
 */
package com.caltarex.common.view

import android.os.Bundle
import android.text.Spannable
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.caltarex.common.R
import com.caltarex.common.extensions.addTo
import com.caltarex.common.extensions.snack
import com.caltarex.common.utils.UI
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class BaseFragment : Fragment(), CoroutineScope {
    var isRemoved = false
    private val disposables = CompositeDisposable()
    var toolbar: Toolbar? = null
    private var navigationClicks: Observable<Any>? = null
    /**
     * Combines UI with job, so every coroutine launched in this scope is cancelled once job is
     * cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext
        get() = UI + job

    /**
     * Declared after the getter above, but it is only read when the getter runs after
     * construction, so it is initialised by then.
     */
    private val job: CompletableJob = Job()

    fun showSnackbar(
            stringResId: Int,
            duration: Int = 0
    ) {
        activity.snack(stringResId, duration = duration)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same CompositeDisposable still accepts new
        // subscriptions when the view is recreated and onViewCreated runs again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        disposables.clear()
    }

    open fun onNavigationToolbarIconClicked() {
        activity?.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar)?.let {
            toolbar = it
            navigationClicks = RxToolbar.navigationClicks(it)
        }

        subscribeToObservables(disposables)
    }

    fun setTitle(title: String) {
        toolbar?.title = title
    }

    fun setTitle(title: Spannable) {
        toolbar?.title = title
    }

    fun setTitle(@StringRes title: Int) {
        toolbar?.setTitle(title)
    }

    /**
     * Overrides must call super or the toolbar back icon stops responding; with no toolbar in the
     * layout, navigationClicks is null and nothing is subscribed here.
     */
    @CallSuper
    open fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        navigationClicks?.subscribe { onNavigationToolbarIconClicked() }?.addTo(compositeDisposable)
    }
}
