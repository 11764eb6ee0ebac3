/*
 * Interface that returns an Android Context, separate from ApplicationContextProvider.
 */
package com.caltarex.di

import android.content.Context

interface LocalizedApplicationContextProvider {
    fun context(): Context
}
