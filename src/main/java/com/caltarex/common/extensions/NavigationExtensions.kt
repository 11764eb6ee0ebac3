/*
 * Wraps NavController navigation so that a failing navigate call, such as one whose destination or
 * action can't be reached from the current destination, prints its exception instead of crashing
 * the caller.
 */
package com.caltarex.common.extensions

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.NonNull
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

fun NavController.safeNavigate(
    @IdRes resId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null
) {
    // Null args, options and extras pass straight through to the plain navigate overload.
    try {
        navigate(resId, args, navOptions, navigatorExtras)
    } catch (e: Exception) {
        e.printStackTrace()
    }


}

fun NavController.safeNavigate(
    @NonNull directions: NavDirections
) {
    try {
        navigate(directions)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
