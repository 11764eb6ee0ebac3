/*
 * FragmentManager helpers that tag fragments by their class name, so a fragment added by
 * showAllowStateLoss can later be found by isPresent when no container id is given.
 */
package com.caltarex.extensions

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

inline fun <reified T> FragmentManager.isPresent(@IdRes container: Int = View.NO_ID): Boolean {
    if (container == View.NO_ID) {
        return findFragmentByTag(T::class.java.name) is T
    } else {
        return findFragmentById(container) is T
    }
}

fun FragmentManager.showAllowStateLoss(fragment: Fragment) {
    beginTransaction().also {
        // Removing a fragment under the same class-name tag first leaves only one instance for
        // that tag.
        val prev = findFragmentByTag(fragment::class.java.name)
        if (prev != null) {
            it.remove(prev)
        }
        it.add(fragment, fragment::class.java.name)
        it.commitAllowingStateLoss()
    }
}
