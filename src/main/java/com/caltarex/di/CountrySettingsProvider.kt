package com.caltarex.di

import android.location.Location

/**
 * Country data, where each field may be null if unknown.
 */
interface CountrySettingsProvider {
    val name: String?
    val code: String?
    fun location(): Location?
}
