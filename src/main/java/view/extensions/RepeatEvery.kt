package view.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Runs [action] now and then every [periodMs] milliseconds until the scope is cancelled (written from its caller). */
fun CoroutineScope.repeatEvery(periodMs: Long, action: suspend () -> Unit): Job = launch {
    while (isActive) {
        action()
        delay(periodMs)
    }
}
