/*
 * Reads a header block from a buffered source into OkHttp Headers, one line at a time until the
 * first blank line, with every line drawn from one shared length budget.
 */
package app.net.headers

import okhttp3.Headers
import okio.BufferedSource

class HeaderReader(private val source: BufferedSource) {
    // Bytes still allowed for the whole header block.
    private var remaining = 256 * 1024L

    fun readHeaders(): Headers {
        val builder = Headers.Builder()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break
            builder.add(line)
        }
        return builder.build()
    }

    fun readLine(): String {
        // Throws EOFException if no newline is found within the remaining budget.
        val line = source.readUtf8LineStrict(remaining)
        remaining -= line.length.toLong()
        return line
    }

    companion object
}
