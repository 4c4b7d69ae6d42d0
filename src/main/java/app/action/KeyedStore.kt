/*
 * Declares an abstract store of values looked up by named keys, together with the key type and the
 * key-value pair type it uses.
 */
package app.action

/**
 * A store that maps [Key]s to values
 */
abstract class KeyedStore {

    abstract fun getOrDefault(key: Key, defaultValue: Any?): Any?

    abstract val values: Map<Key, Any>

    class Key(val name: String) {
        fun bind(value: Any) = Entry(this, value)
        // Keys match by name alone, so two separately built keys with the same name find the same
        // stored value.
        override fun equals(other: Any?) = other is Key && name == other.name
        override fun hashCode() = name.hashCode()
        override fun toString() = name
    }

    class Entry(key: Key, value: Any) {
        val key = key
        val value = value

        override fun equals(other: Any?): Boolean {
            return (other is Entry)
                    && (key == other.key)
                    && (value == other.value)
        }

        override fun hashCode(): Int {
            return key.hashCode() + value.hashCode()
        }

        override fun toString(): String {
            return "($key" + ", $value" + ")"
        }
    }
}
