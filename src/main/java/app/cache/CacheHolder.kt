/*
 * Keeps one shared least-recently-used cache of twenty entries, created on first access.
 */
package app.cache

import android.util.LruCache

abstract class CacheHolder {
    companion object {
        private val lruCache by lazy(LazyThreadSafetyMode.NONE) { LruCache<Any, Any>(20) }
    }

}
