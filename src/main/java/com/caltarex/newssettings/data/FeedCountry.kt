/*
 * Holds one selectable feed country option with a mutable selection flag.
 */
package com.caltarex.newssettings.data

class FeedCountry(val code: String, val name: String) {
    var isSelected: Boolean = false
}
