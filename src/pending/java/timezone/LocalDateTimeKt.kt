/*
 * Passes the instant's toJava() result and the zone to convert, then returns its
 * localDateTimeValue.
 */
package timezone

fun InstantValue.toLocalDateTime(timeZone: BaseTimeZone) = convert(this.toJava(), timeZone).localDateTimeValue
