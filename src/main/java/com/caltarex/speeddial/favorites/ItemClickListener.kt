/*
 * Generic callback for a click on an item of model type T.
 */
package com.caltarex.speeddial.favorites

interface ItemClickListener<T> {

    fun onItemClick(model: T)
}
