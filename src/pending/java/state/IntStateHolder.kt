/*
 * An Int state backed by Compose mutable state that holds an IntValue wrapper, so compositions
 * reading getValue recompose when setValue replaces it.
 */
package state

import androidx.compose.runtime.mutableStateOf

internal class IntStateHolder(initialValue: Int, private val source: IntStateSource): IntState {
    private val state = mutableStateOf(IntValue.of(initialValue))

    override fun getValue(): Int {
        return state.value.intValue()
    }

    fun setValue(value: Int) {
        state.value = IntValue.of(value)
    }
}
