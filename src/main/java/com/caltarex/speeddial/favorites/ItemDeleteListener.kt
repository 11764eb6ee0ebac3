/*
 * Reports a delete with both layout position and adapter position.
 */
package com.caltarex.speeddial.favorites

interface ItemDeleteListener {
    fun onDeleteItemOccur(layoutPosition: Int, adapterPosition: Int)
}
