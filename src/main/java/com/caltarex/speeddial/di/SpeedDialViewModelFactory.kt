/*
 * Creates SpeedDialViewModel instances with the injected SpeedDialLogger. create ignores
 * modelClass, so requesting another type fails with ClassCastException wherever the result is
 * used.
 */
package com.caltarex.speeddial.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.speeddial.viewmodel.SpeedDialViewModel
import com.ioc.Dependency

@Dependency
class SpeedDialViewModelFactory(
        private val speedDialLogger: SpeedDialLogger
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SpeedDialViewModel(speedDialLogger) as T
    }
}
