/*
 * Single-method source of the PagesAdConfig, so callers can read page ad settings through an
 * interface.
 */
package com.caltarex.common.config

import com.caltarex.common.config.data.PagesAdConfig

interface PagesAdConfigProvider {
    fun pagesAdConfig(): PagesAdConfig
}
