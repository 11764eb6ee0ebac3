/*
 * Property-delegate factories that pass a view id to an Activity, View or Fragment delegate, so a
 * declaration such as val x: T by bindView(id) fixes its view type at the call site.
 */
package com.caltarex.extensions

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import unnamed.ActivityBindViewDelegate
import unnamed.FragmentBindViewDelegate
import unnamed.ViewBindViewDelegate

fun <T : View> Activity.bindView(@IdRes id: Int): ReadOnlyProperty<Activity, T> {
    return ActivityBindViewDelegate(id)
}

fun <T : View> View.bindView(@IdRes id: Int): ReadOnlyProperty<View, T> {
    return ViewBindViewDelegate(id)
}

fun <T : View> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Fragment, T> {
    return FragmentBindViewDelegate(id)
}
