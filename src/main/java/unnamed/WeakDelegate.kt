package unnamed

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds the assigned value through a WeakReference; once collected it reads as null.
 */
class WeakDelegate<T>(value: T? = null) : ReadWriteProperty<Any?, T> {

    private var reference: WeakReference<T>? = value?.let { WeakReference(it) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = reference?.get() as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        reference = value?.let { WeakReference(it) }
    }
}
