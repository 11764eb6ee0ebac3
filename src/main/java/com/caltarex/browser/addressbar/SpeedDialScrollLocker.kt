/*
 * Lets a caller ask the speed dial to lock or unlock its scrolling.
 */
package com.caltarex.browser.addressbar

interface SpeedDialScrollLocker {
    fun requestScrollUnlock()
    fun requestScrollLock()
}
