/*
 * Supplies the browser's version and version name as strings.
 */
package com.caltarex.common

interface BrowserVersionProvider {
    fun getVersion(): String
    fun getVersionName(): String
}
