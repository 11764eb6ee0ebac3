/*
 * Interface that hands out the current BaseConfig to its dependents.
 */
package com.caltarex.di

import com.caltarex.common.config.data.BaseConfig

interface ApplicationConfigProvider {
    fun provideConfig(): BaseConfig
}
