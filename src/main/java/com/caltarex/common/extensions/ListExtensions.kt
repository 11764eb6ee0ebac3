/*
 * Null-tolerant list helpers: size and emptiness treat null as empty, and asArrayList copies only
 * when the list is not already an ArrayList.
 */
package com.caltarex.common.extensions

val <E> List<E>?.listSize: Int
    get() = this?.size ?: 0

val <E> List<E>?.isEmptyList: Boolean
    get() = this == null || this.isEmpty()

fun <E> List<E>.asArrayList(): ArrayList<E> {
    return when (this) {
        is ArrayList<E> -> this
        else -> ArrayList<E>().also { it.addAll(this) }
    }
}
