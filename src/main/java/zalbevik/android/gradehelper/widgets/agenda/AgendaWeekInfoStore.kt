/*
 * Persists one AgendaWeekInfo value as UTF-8 JSON in a single DataStore file, which Glance reaches
 * through getDataStore and getLocation. Both methods ignore fileKey, so every widget sees the same
 * value. A file that fails to parse raises CorruptionException, and a missing file yields the
 * Unavailable default.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.File
import java.io.InputStream
import java.io.OutputStream

// Glance state backed by a JSON-serialized DataStore shared by all widget instances.
object AgendaWeekInfoStore : GlanceStateDefinition<AgendaWeekInfo> {

    /**
     * The delegate keeps one DataStore per process for this file name, and getLocation repeats the
     * same name so Glance points at the same file.
     */
    private val Context.datastore: DataStore<AgendaWeekInfo> by dataStore(
        fileName = "agendaWeekInfo",
        serializer = AgendaWeekInfoSerializer
    )

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<AgendaWeekInfo> {
        return context.datastore
    }

    override fun getLocation(context: Context, fileKey: String): File {
        return context.dataStoreFile("agendaWeekInfo")
    }

    object AgendaWeekInfoSerializer: Serializer<AgendaWeekInfo> {

        /**
         * Used when no file exists yet, so widgets start as Unavailable rather than Loading.
         */
        override val defaultValue = AgendaWeekInfo.Unavailable("no place found")

        override suspend fun readFrom(input: InputStream): AgendaWeekInfo {
            try {
                return Json.decodeFromString(
                    deserializer = AgendaWeekInfo.serializer(),
                    string = input.readBytes().decodeToString()
                )
            } catch (e: SerializationException) {
                // Rethrown as CorruptionException, the type DataStore treats as a damaged file
                // rather than a generic read failure.
                throw CorruptionException("Could not read data: ${e.message}")
            }
        }

        override suspend fun writeTo(t: AgendaWeekInfo, output: OutputStream) {
            output.use {
                it.write(
                    Json.encodeToString(
                        serializer = AgendaWeekInfo.serializer(),
                        value = t
                    ).encodeToByteArray()
                )
            }
        }

    }
}
