/*
 * Stores the upcoming-class widget state as a JSON file through Jetpack DataStore and serves it to
 * Glance as the widget's state definition. getDataStore ignores fileKey and returns one
 * context-scoped store, so every widget reads and writes the same file. The nested serializer
 * decodes the whole stream as JSON, turning SerializationException into CorruptionException, and
 * writes the encoded JSON back as bytes.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object TimetableUpcomingDataStore : GlanceStateDefinition<TimetableUpcomingClassInfo> {
    /**
     * The property delegate yields one DataStore for this file name, backed by the serializer
     * below.
     */
    private val Context.datastore: DataStore<TimetableUpcomingClassInfo> by dataStore(
        fileName = "timetableUpcomingClassInfo",
        serializer = TimetableUpcomingSerializer
    )

    override suspend fun getDataStore(
        context: Context,
        fileKey: String
    ): DataStore<TimetableUpcomingClassInfo> {
        return context.datastore
    }

    /**
     * Must name the same file as the delegate above so Glance finds the store's data.
     */
    override fun getLocation(context: Context, fileKey: String): File =
        context.dataStoreFile("timetableUpcomingClassInfo")

    object TimetableUpcomingSerializer : Serializer<TimetableUpcomingClassInfo> {
        // Used when no file exists yet, so a new widget starts as Unavailable rather than Loading.
        override val defaultValue: TimetableUpcomingClassInfo.Unavailable =
            TimetableUpcomingClassInfo.Unavailable("no place found")

        override suspend fun readFrom(input: InputStream): TimetableUpcomingClassInfo {
            try {
                return Json.decodeFromString(
                    deserializer = TimetableUpcomingClassInfo.serializer(),
                    string = input.readBytes().decodeToString()
                )
            } catch (e: SerializationException) {
                // DataStore treats CorruptionException as corrupt data; only the message is kept,
                // not the cause.
                throw CorruptionException("Could not read data: ${e.message}")
            }
        }

        override suspend fun writeTo(t: TimetableUpcomingClassInfo, output: OutputStream) {
            output.use {
                it.write(
                    Json.encodeToString(
                        serializer = TimetableUpcomingClassInfo.serializer(),
                        value = t
                        ).encodeToByteArray()
                )
            }
        }

    }
}
