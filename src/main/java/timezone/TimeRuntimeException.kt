/*
 * Unchecked exception that always carries a cause, with an optional message.
 */
package timezone

class TimeRuntimeException : RuntimeException {
    constructor(cause: Throwable) : super(cause)

    constructor(message: String, cause: Throwable) : super(message, cause)
}
