/*
 * Sealed holder for a no-argument callback, with a private constructor.
 */
package invalidation

internal sealed class CallbackHolder private constructor(val callback: () -> Unit)
