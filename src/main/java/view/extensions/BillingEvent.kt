package view.extensions

/** A value handed to observers once: getContentIfNotHandled yields it only the first time. */
open class BillingEvent<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }
}
