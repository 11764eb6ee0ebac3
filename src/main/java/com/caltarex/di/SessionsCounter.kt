/*
 * Interface with two session-increment operations, one forced and one ordinary.
 */
package com.caltarex.di

interface SessionsCounter {
    fun forceIncrementSession()
    fun incrementSession()
}
