/*
 * Wraps a SharedPreferences, fetched from the provider on every access, with typed getters and
 * setters, a change-listener registry and Kotlin property delegates. field and invoke choose a
 * TypedPreferences adapter from the reified type and wrap it in a PreferenceField, whose getValue
 * and setValue call back into the getX and putX methods here. Every putX and remove applies the
 * edit and then calls notifyListeners, which runs the registered listeners in a coroutine; clear
 * writes without notifying. onCleared empties the registry, so later writes reach no listener.
 */
package com.caltarex.common.utils

import android.content.SharedPreferences
import android.util.SparseArray

import com.caltarex.di.SharedPreferencesProvider
import com.ioc.Cleanable
import com.ioc.Dependency

import javax.inject.Singleton

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Dependency
@Singleton
class Preferences(private val sharedPreferencesProvider: SharedPreferencesProvider) : Cleanable {

    /**
     * Keyed by the listener's hashCode, so adding the same listener twice keeps one entry, and
     * removePrefsListener finds it by the same hash.
     */
    private val listeners = SparseArray<SharedPreferences.OnSharedPreferenceChangeListener>()

    @PublishedApi
    internal val booleanHashCode = "java.lang.Boolean".hashCode()
    @PublishedApi
    internal val stringHashCode = "java.lang.String".hashCode()
    @PublishedApi
    internal val integerHashCode = "java.lang.Integer".hashCode()
    @PublishedApi
    internal val longHashCode = "java.lang.Long".hashCode()
    @PublishedApi
    internal val floatHashCode = "java.lang.Float".hashCode()

    /**
     * There is no caching: each call asks the provider again, so every read and edit uses whatever
     * instance it returns at that moment.
     */
    private val sharedPreferences: SharedPreferences
        get() = sharedPreferencesProvider.provideSharedPreferences()

    fun addPrefsListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.put(listener.hashCode(), listener)
    }

    fun clear() {
        // The safe calls skip the write if edit() yields null, and no listener is told about the
        // cleared keys.
        sharedPreferences.edit()?.clear()?.apply()
    }

    @Suppress("UNCHECKED_CAST")
    inline fun <reified T : Any> field(key: String? = null, defaultValue: T? = null): ReadWriteProperty<Any, T> {
        return PreferenceField(this, getPreferencesType(), key, defaultValue)
    }

    /**
     * `prefs<Int>("count", 5)` is the same as `prefs.field<Int>("count", 5)`.
     */
    inline operator fun <reified T : Any> invoke(key: String? = null, defaultValue: T? = null) = field<T>(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        // If the key holds a value of another type, getBoolean throws ClassCastException. In that
        // case defaultValue is ignored and a stored int 2 gives true while 0 gives false.
        return try {
            sharedPreferences.getBoolean(key, defaultValue)
        } catch (e: ClassCastException) {
            // Falls back to a value stored as an int
            sharedPreferences.getInt(key, 0) != 0
        }
    }

    /**
     * These getters default to -1 when called directly, but the adapters below always pass an
     * explicit value, 0 when no default is given.
     */
    fun getFloat(key: String, defaultValue: Float = -1F): Float {
        return sharedPreferences.getFloat(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int = -1): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun getLong(key: String, defaultValue: Long = -1L): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    @PublishedApi
    @Suppress("UNCHECKED_CAST")
    internal inline fun <reified T : Any> getPreferencesType(): TypedPreferences<T> {
        // Picks the storage adapter by the hash of the type's canonical class name
        val hash = T::class.java.canonicalName.hashCode()
        // For T = String the hash equals stringHashCode and StringPreferences is returned; for a
        // type such as Double no branch matches and the else branch throws. The unchecked cast
        // holds because each branch adapter is typed to the class whose name produced the hash.
        return when (hash) {
            booleanHashCode -> BooleanPreferences()
            stringHashCode -> StringPreferences()
            integerHashCode -> IntPreferences()
            longHashCode -> LongPreferences()
            floatHashCode -> FloatPreferences()
            else -> throw PreferencesException("Preferences for type ${T::class.java.canonicalName} not found")
        } as TypedPreferences<T>
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    /**
     * The elvis returns defaultValue whenever getString yields null.
     */
    fun getStringNonNull(key: String, defaultValue: String = "") = sharedPreferences.getString(key, defaultValue) ?: defaultValue

    override fun onCleared() {
        listeners.clear()
    }

    fun putBoolean(key: String, value: Boolean) {
        // Listeners are notified after every put, even when the stored value did not change.
        sharedPreferences.edit()?.putBoolean(key, value)?.apply()
        notifyListeners(key)
    }

    fun putFloat(key: String, value: Float) {
        sharedPreferences.edit()?.putFloat(key, value)?.apply()
        notifyListeners(key)
    }

    fun putInt(key: String, value: Int) {
        sharedPreferences.edit()?.putInt(key, value)?.apply()
        notifyListeners(key)
    }

    fun putLong(key: String, value: Long) {
        sharedPreferences.edit()?.putLong(key, value)?.apply()
        notifyListeners(key)
    }

    fun putString(key: String, value: String?) {
        sharedPreferences.edit()?.putString(key, value)?.apply()
        notifyListeners(key)
    }

    fun remove(key: String) {
        sharedPreferences.edit()?.remove(key)?.apply()
        notifyListeners(key)
    }

    fun removePrefsListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener.hashCode())
    }

    private fun notifyListeners(key: String) {
        // Returning early avoids starting a coroutine when no one is registered.
        if (listeners.size() == 0) return
        GlobalScope.launch(UI) {
            // The copy is taken inside the coroutine, so a listener that registers or removes
            // listeners while being called does not disturb this loop.
            val snapshot = (0 until listeners.size()).map { listeners.valueAt(it) }
            for (listener in snapshot) {
                listener?.onSharedPreferenceChanged(sharedPreferences, key)
            }
        }
    }

    class PreferencesException(message: String?) : RuntimeException(message)

    /**
     * getValue returns a non-null T, so each adapter replaces a null default with a fixed
     * fallback: false, "", 0, 0L or 0F.
     */
    interface TypedPreferences<T> {
        fun getValue(preferences: Preferences, key: String, defaultValue: T?): T
        fun setValue(preferences: Preferences, key: String, value: T)
    }

    class BooleanPreferences : TypedPreferences<Boolean> {
        override fun getValue(preferences: Preferences, key: String, defaultValue: Boolean?): Boolean {
            return preferences.getBoolean(key, defaultValue ?: false)
        }

        override fun setValue(preferences: Preferences, key: String, value: Boolean) {
            preferences.putBoolean(key, value)
        }
    }

    class StringPreferences : TypedPreferences<String> {
        override fun getValue(preferences: Preferences, key: String, defaultValue: String?): String {
            // The trailing elvis makes the result non-null even if getString returns null.
            return preferences.getString(key, defaultValue ?: "") ?: ""
        }

        override fun setValue(preferences: Preferences, key: String, value: String) {
            preferences.putString(key, value)
        }
    }

    class IntPreferences : TypedPreferences<Int> {
        override fun getValue(preferences: Preferences, key: String, defaultValue: Int?): Int {
            return preferences.getInt(key, defaultValue ?: 0)
        }

        override fun setValue(preferences: Preferences, key: String, value: Int) {
            preferences.putInt(key, value)
        }
    }

    class LongPreferences : TypedPreferences<Long> {
        override fun getValue(preferences: Preferences, key: String, defaultValue: Long?): Long {
            return preferences.getLong(key, defaultValue ?: 0L)
        }

        override fun setValue(preferences: Preferences, key: String, value: Long) {
            preferences.putLong(key, value)
        }
    }

    class FloatPreferences : TypedPreferences<Float> {
        override fun getValue(preferences: Preferences, key: String, defaultValue: Float?): Float {
            return preferences.getFloat(key, defaultValue ?: 0F)
        }

        override fun setValue(preferences: Preferences, key: String, value: Float) {
            preferences.putFloat(key, value)
        }
    }

    /**
     * Created only through field; the key falls back to the delegated property's name on both read
     * and write, so both use the same entry.
     */
    @PublishedApi
    internal class PreferenceField<T : Any>(
        private val preferences: Preferences,
        private val typedPreferences: TypedPreferences<T>,
        val key: String?,
        private val defaultValue: T?
    ) : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            return typedPreferences.getValue(preferences, key ?: property.name, defaultValue)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            typedPreferences.setValue(preferences, key ?: property.name, value)
        }
    }
}
