/*
 * Interface that reports whether the current tab is a speed dial.
 */
package com.caltarex.di

interface TabSpeedDialChecker {
    fun isSpeedDial(): Boolean
}
