/*
 * Iterates a map's entries while holding the map's own monitor.
 */
package com.caltarex.common.utils

fun <K, V> Map<K, V>.synchronizedForEach(action: (Map.Entry<K, V>) -> Unit) = synchronized(this) {
    for (element in this.iterator()) action(element)
}
