/*
 * Marks a button that exposes an integer position.
 */
package com.caltarex.bottombarbase

interface BottomMenuExtraButton {
    val position: Int
}
