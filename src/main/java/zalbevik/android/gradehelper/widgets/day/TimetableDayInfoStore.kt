/*
 * Supplies Glance with a DataStore that persists TimetableDayInfo as UTF-8 JSON through
 * kotlinx.serialization. getDataStore ignores fileKey and returns the one delegate-backed
 * instance, so every caller shares one file, and getLocation names that same file. The nested
 * serializer encodes the sealed type on write and decodes it on read, turning JSON decoding
 * failures into CorruptionException.
 */
package zalbevik.android.gradehelper.widgets.day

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

// Glance state for the day widget, kept as JSON in a single DataStore file.
object TimetableDayInfoStore : GlanceStateDefinition<TimetableDayInfo> {

    /**
     * The delegate creates the DataStore lazily and reuses that instance for every later access.
     */
    private val Context.datastore by dataStore(
        fileName = "timetableDayInfo",
        serializer = TimetableDayInfoSerializer
    )

    override suspend fun getDataStore(
        context: Context,
        fileKey: String
    ): DataStore<TimetableDayInfo> {
        return context.datastore
    }

    override fun getLocation(context: Context, fileKey: String): File {
        // This name matches the delegate's fileName, so both resolve to the same file.
        return context.dataStoreFile("timetableDayInfo")
    }

    object TimetableDayInfoSerializer : Serializer<TimetableDayInfo> {
        /**
         * DataStore returns this value when the file does not exist yet.
         */
        override val defaultValue: TimetableDayInfo = TimetableDayInfo.Unavailable(
            message = "no place found"
        )

        override suspend fun readFrom(input: InputStream): TimetableDayInfo {
            try {
                return Json.decodeFromString(
                    deserializer = TimetableDayInfo.serializer(),
                    string = input.readBytes().decodeToString()
                )
            } catch (exception: SerializationException) {
                // Rethrowing as CorruptionException makes DataStore treat bad JSON as a corrupt
                // file rather than as a raw parse error.
                throw CorruptionException("Could not read data: ${exception.message}")
            }
        }

        override suspend fun writeTo(
            t: TimetableDayInfo,
            output: OutputStream
        ) {
            output.use {
                it.write(
                    Json.encodeToString(
                        serializer = TimetableDayInfo.serializer(),
                        value = t
                    ).encodeToByteArray()
                )
            }
        }
    }
}
