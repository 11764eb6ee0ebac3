/*
 * Property delegate that stores each assigned value and then calls onChange with it; reading
 * before any assignment throws, because the value is lateinit.
 */
package com.caltarex.common

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SetVar<T : Any>(private val onChange: (T) -> Unit) : ReadWriteProperty<Any?, T> {
    lateinit var value: T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        onChange(this.value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>) = value
}
