/*
 * Implements the keyed store over a caller-supplied mutable map, which it reads and writes in
 * place rather than copying.
 */
package app.action

import java.util.Collections

class MapStore(private val map: MutableMap<KeyedStore.Key, Any>): KeyedStore() {
    /**
     * Map values are non-null, so the default is returned only when the key is absent.
     */
    override fun getOrDefault(key: Key, defaultValue: Any?) = get(key) ?: defaultValue

    operator fun get(key: Key) = map[key]
    fun remove(key: Key) = map.remove(key)

    // A null value removes the key; the previous value is returned either way
    fun put(key: Key, value: Any?): Any? {
        val previous = get(key)
        if (value == null) {
            remove(key)
            return previous
        }

        map[key] = value
        return previous
    }

    override fun equals(other: Any?) = other is MapStore && map == other.map
    override fun hashCode() = map.hashCode()
    override fun toString() = map.toString()
    /**
     * A read-only view of the live map; later writes through put or remove show through it.
     */
    override val values: Map<Key, Any>
        get() = Collections.unmodifiableMap(map)
}
