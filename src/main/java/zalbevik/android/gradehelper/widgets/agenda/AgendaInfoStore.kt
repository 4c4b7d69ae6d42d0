/*
 * Persists a single AgendaInfo value as JSON to serve as the state of a Glance widget. Glance gets
 * the store from getDataStore and the file path from getLocation. Both ignore fileKey and name the
 * same "agendaInfo" datastore file, so all widget instances share one state. The nested serializer
 * converts between that file's bytes and JSON text.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.File
import java.io.InputStream
import java.io.OutputStream

object AgendaInfoStore : GlanceStateDefinition<AgendaInfo> {
    private val Context.datastore: DataStore<AgendaInfo> by dataStore(
        fileName = "agendaInfo",
        serializer = AgendaInfoSerializer
    )

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<AgendaInfo> {
        return context.datastore
    }

    override fun getLocation(context: Context, fileKey: String): File {
        return context.dataStoreFile("agendaInfo")
    }

    object AgendaInfoSerializer : Serializer<AgendaInfo> {
        /**
         * DataStore uses this value when no file exists yet, so a fresh widget starts as
         * Unavailable, not Loading.
         */
        override val defaultValue = AgendaInfo.Unavailable("no place found")

        override suspend fun readFrom(input: InputStream): AgendaInfo {
            try {
                return Json.decodeFromString(AgendaInfo.serializer(), input.readBytes().decodeToString())
            } catch (serialization: SerializationException) {
                // DataStore treats CorruptionException as a corrupted file; with no corruption
                // handler configured here, the read fails.
                throw CorruptionException("Could not read data: ${serialization.message}")
            }
        }

        override suspend fun writeTo(t: AgendaInfo, output: OutputStream) {
            output.use {
                it.write(
                    Json.encodeToString(AgendaInfo.serializer(), t).encodeToByteArray()
                )
            }
        }
    }
}
