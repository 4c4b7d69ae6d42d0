/*
 * IllegalArgumentException subtype whose single constructor requires a wrapped cause.
 */
package timezone

class InvalidTimeValueException(
    cause: Throwable,
) : IllegalArgumentException(cause)
