/*
 * IllegalArgumentException subtype that can be built only from a wrapped cause.
 */
package timezone

class InvalidTimeArgumentException(cause: Throwable) : IllegalArgumentException(cause)
