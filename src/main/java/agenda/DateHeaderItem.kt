/*
 * A list row for a date header, holding that date's event count.
 */
package agenda

import java.time.LocalDate

class DateHeaderItem(
    val date: LocalDate,
    val count: Int,
) : ListItem() {

    override val type = ItemType.DATE_HEADER
}
