/*
 * Wraps a copied or empty ArrayList in Collections.synchronizedList, exposing that mutable
 * synchronized list through the read-only List type.
 */
package com.caltarex.extensions

import java.util.ArrayList
import java.util.Collections

fun <T> synchronizedMutableListFrom(oldList: List<T>): List<T> =
    Collections.synchronizedList(ArrayList(oldList))

fun <T> synchronizedMutableListOf(initialCapacity: Int = 10): List<T> =
    Collections.synchronizedList(ArrayList<T>(initialCapacity))
