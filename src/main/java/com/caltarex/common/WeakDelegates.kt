/*
 * Offers short factory functions that return property delegates (FastLazy, WeakDelegate) and a
 * SetVar around a change callback, so callers can write by fastLazy { } or by weak().
 */
package com.caltarex.common

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import unnamed.FastLazy
import unnamed.WeakDelegate

fun <T> fastLazy(initialize: () -> T): ReadOnlyProperty<Any?, T> = FastLazy(initialize)
fun <T : Any> set(onChange: (T) -> Unit): SetVar<T> = SetVar(onChange)
fun <T> weak(): ReadWriteProperty<Any?, T> = WeakDelegate<T>()
fun <T> weak(value: T): ReadWriteProperty<Any?, T> = WeakDelegate(value)
