/*
 * Fetches or creates a ViewModel of the reified type, scoped to an activity or a fragment and
 * optionally built by a custom factory.
 */
package com.caltarex.common.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

inline fun <reified T : ViewModel> FragmentActivity.injectViewModel(factory: ViewModelProvider.Factory? = null): T {
    return if (factory != null) {
        ViewModelProviders.of(this, factory).get(T::class.java)
    } else {
        ViewModelProviders.of(this).get(T::class.java)
    }
}

inline fun <reified T : ViewModel> Fragment.injectViewModel(factory: ViewModelProvider.Factory? = null): T {
    // Unlike the activity version, this one doesn't branch on null; a null factory here falls back
    // to the default one inside ViewModelProviders.of.
    return ViewModelProviders.of(this, factory).get(T::class.java)
}
