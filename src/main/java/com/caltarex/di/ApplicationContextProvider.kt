/*
 * Interface that supplies an Android Context to code needing one.
 */
package com.caltarex.di

import android.content.Context

interface ApplicationContextProvider {
    fun context(): Context
}
