package utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Combines two state flows into one: collectors share one combination in [scope], started as
 * [started] says, and [StateFlow.value] is [transform] of the two current values, so it is up to
 * date also while nobody collects.
 */
fun <A, B, R> combineState(
    first: StateFlow<A>,
    second: StateFlow<B>,
    scope: CoroutineScope,
    started: SharingStarted,
    transform: (A, B) -> R,
): StateFlow<R> = CombinedState(
    first, second, transform,
    combine(first, second, transform).stateIn(scope, started, transform(first.value, second.value)),
)

@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
private class CombinedState<A, B, R>(
    private val first: StateFlow<A>,
    private val second: StateFlow<B>,
    private val transform: (A, B) -> R,
    private val shared: StateFlow<R>,
) : StateFlow<R> {
    override val value: R get() = transform(first.value, second.value)
    override val replayCache: List<R> get() = listOf(value)
    override suspend fun collect(collector: FlowCollector<R>): Nothing = shared.collect(collector)
}
