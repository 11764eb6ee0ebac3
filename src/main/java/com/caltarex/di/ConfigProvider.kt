/*
 * Holds the app-wide BaseConfig in a replaceable top-level variable.
 */
package com.caltarex.di

import com.caltarex.common.config.data.BaseConfig

var baseConfig = BaseConfig()

fun updateBaseConfig(config: BaseConfig) {
    baseConfig = config
}
