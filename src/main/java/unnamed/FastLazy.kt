package unnamed

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A lazy value without locking: built on first read, for use from one thread.
 */
class FastLazy<T>(private var initialize: (() -> T)?) : ReadOnlyProperty<Any?, T> {

    private var value: Any? = UNSET

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (value === UNSET) {
            value = initialize!!()
            initialize = null
        }
        return value as T
    }

    private object UNSET
}
