package utils

import java.util.UUID

/** New record ids (written from its caller, the shared-timetable conversion): a random UUID's text. */
object IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
