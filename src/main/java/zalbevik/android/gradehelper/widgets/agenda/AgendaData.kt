package zalbevik.android.gradehelper.widgets.agenda

import zalbevik.android.gradehelper.realm.RealmEvent
import java.time.LocalDate
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer

/**
 * One event list per date; LocalDate keys need LocalDateSerializer.
 */
@Serializable
data class AgendaData(
    val eventsByDate: Map<@Serializable(with = LocalDateSerializer::class) LocalDate, List<RealmEvent>>
) {
    /** The lists by kotlinx date, as AgendaWidget compares them with today and tomorrow (written from its callers). */
    fun write(): Map<kotlinx.datetime.LocalDate, List<RealmEvent>> = eventsByDate.mapKeys { it.key.toKotlinLocalDate() }
}
