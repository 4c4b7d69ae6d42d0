package extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Calls [onSelection] with the latest values of both flows, each time either changes. It collects
 * in the calling coroutine (on [scope]'s side), so a repeatOnLifecycle block around it stops it.
 */
suspend fun <A, B> collectSelection(
    first: Flow<A>,
    second: Flow<B>,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
    onSelection: (A, B) -> Unit,
) {
    combine(first, second) { a, b -> a to b }.collect { (a, b) -> onSelection(a, b) }
}
