/*
 * Maps named error cases to integer codes, and fromCode turns a raw code back into an entry.
 */
package app.errors

enum class ErrorCode2(val code: Int) {

    // unknown
    ERROR_UNKNOWN(1),

    // invalid
    ERROR_MISSING_ARGUMENT(2),

    // unauthenticated
    ERROR_UNAUTHENTICATED(3),

    // timetable
    ERROR_TIMETABLE_NOT_FOUND(4),

    // invite
    ERROR_INVITE_NOT_FOUND(5),
    ERROR_INVITE_ALREADY_EXISTS(6),
    ERROR_INVITE_ALREADY_PROCESSED(7),
    ERROR_INVITE_EXPIRED(8),

    // member
    ERROR_NOT_TIMETABLE_MEMBER(9),
    ERROR_ALREADY_TIMETABLE_MEMBER(10),

    // role
    ERROR_ILLEGAL_ROLE(11)

    ;

    companion object {
        fun fromCode(code: Int): ErrorCode2? {
            // Zero yields null instead of an entry; any other code with no match falls back to
            // ERROR_UNKNOWN, so fromCode(42) returns ERROR_UNKNOWN.
            if (code == 0) return null
            return entries.firstOrNull { it.code == code } ?: ERROR_UNKNOWN
        }
    }
}
