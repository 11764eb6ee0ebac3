/*
 * Supplies localized strings and string arrays by resolving resource ids against the context that
 * the injected provider returns, calling context() again on every lookup rather than caching it;
 * the fixed-purpose getters are thin wrappers that pass specific resource ids to getString.
 */
package com.caltarex.browser.lite.services

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import com.caltarex.browser.lite.R
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.StringProvider
import com.ioc.Dependency
import javax.inject.Singleton

@Dependency
@Singleton
class AlohaStringProvider(
    val context: LocalizedApplicationContextProvider
) : StringProvider {

    override fun getString(@StringRes key: Int): String {
        return context.context().getString(key)
    }

    /**
     * The arguments are spread into the platform's format-args overload, so the resource text
     * needs format specifiers that match the number of arguments given.
     */
    override fun getString(key: Int, vararg arguments: String): String {
        return context.context().getString(key, *arguments)
    }

    override fun getBaseApiEndpoint(): String {
        return getString(R.string.api_endpoint)
    }

    override fun getAdLabel(): String {
        return getString(R.string.speed_dial_news_ad_label)
    }

    override fun getStringArray(@ArrayRes key: Int): Array<String> {
        return context.context().resources.getStringArray(key)
    }

    override fun getNoConnectionString(): String {
        return getString(R.string.error_no_internet_connection_title)
    }

    override fun getShortcutName(): String {
        return getString(R.string.application_name)
    }
}
