/*
 * Tells the span lookup which adapter positions are full-row headers.
 */
package com.caltarex.speeddial.favorites

interface HeaderDetectable {
    fun isHeader(position: Int): Boolean
}
