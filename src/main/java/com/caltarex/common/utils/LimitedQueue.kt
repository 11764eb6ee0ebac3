/*
 * A LinkedList that evicts from its head whenever add pushes its size past limit.
 */
package com.caltarex.common.utils

import java.util.LinkedList

class LimitedQueue<E>(val limit: Int) : LinkedList<E>() {

	override val size: Int
		get() = super.size

	override fun removeAt(index: Int): E {
		return super.removeAt(index)
	}

	override fun add(element: E): Boolean =
		super.add(element).also {
			// With limit 3 holding [a, b, c], adding d removes a and leaves [b, c, d].
			while (it && size > limit) {
				super.remove()
			}
		}
}
