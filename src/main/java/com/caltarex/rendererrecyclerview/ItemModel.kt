/*
 * Items expose an integer type used to pick their renderer.
 */
package com.caltarex.rendererrecyclerview

interface ItemModel {
    val type: Int
}
