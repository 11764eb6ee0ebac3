package com.caltarex.di

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

interface StringProvider {
    /**
     * Default getters supply fixed English text; implementations may override them.
     */
    val shortcutName: String
        get() = "Aloha"
    val xiaomiShortcutName: String
        get() = "Aloha Browser"
    val adLabel: String
        get() = "Sponsored"
    val noConnectionString: String
        get() = "No connection"
    /**
     * No default, so every implementation must supply the endpoint.
     */
    val baseApiEndpoint: String
    fun getString(@StringRes key: Int): String
    fun getString(@StringRes key: Int, vararg arguments: String): String
    fun getStringArray(@ArrayRes key: Int): Array<String>
}
