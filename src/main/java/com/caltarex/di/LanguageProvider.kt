/*
 * Interface that returns the current language as a string.
 */
package com.caltarex.di

interface LanguageProvider {
    fun language(): String
}
