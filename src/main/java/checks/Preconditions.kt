/*
 * Helpers that throw argument or state exceptions; their Nothing return type lets callers use them
 * as expressions, for example in elvis branches.
 */
package checks

internal fun throwIllegalArgument(message: String): Nothing {
    throw IllegalArgumentException(message)
}

internal fun throwIllegalState(message: String): Nothing {
    throw IllegalStateException(message)
}
