/*
 * Stand-in for the Google Drive server, which cannot be reached here: a small HTTP server on this
 * machine's loopback interface (a free port chosen at start) that answers the Drive v3 calls the
 * app's Drive client makes, with the real served client (com.google.api.services.drive.Drive)
 * pointed at rootUrl through Drive.Builder.setRootUrl. It keeps the files in a folder on this
 * machine: each file's content in <id>.bin, the metadata of all files in index.json.
 * Calls answered: files.list (q: "'<id>' in parents", "mimeType = '<type>'", "trashed = false", joined by "and";
 * spaces drive / appDataFolder), files.create (metadata only, or a resumable media upload),
 * files.get with alt=media (ranges as the client's downloader asks for them) and files.delete.
 */
package drive

import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.GZIPInputStream

class LocalDriveServer(private val folder: java.io.File) {
    private val json = GsonFactory.getDefaultInstance()
    private val index = java.io.File(folder, "index.json")
    private val files = LinkedHashMap<String, File>()
    private val pendingUploads = HashMap<String, File>()
    private var server: HttpServer? = null

    /** The root URL to give Drive.Builder.setRootUrl, valid once started. */
    val rootUrl: String get() = "http://localhost:${server!!.address.port}/"

    fun start(): LocalDriveServer {
        folder.mkdirs()
        if (index.exists()) {
            json.fromString(index.readText(), FileList::class.java).files?.forEach { files[it.id] = it }
        }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, "{\"error\":{\"code\":500,\"message\":\"${e.message}\"}}")
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The stored files (metadata) whose parents include [parentId]. */
    @Synchronized
    fun filesIn(parentId: String): List<File> = files.values.filter { it.parents?.contains(parentId) == true }

    /** The stored content of a file. */
    fun content(fileId: String): ByteArray = java.io.File(folder, "$fileId.bin").readBytes()

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        val body = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") {
            GZIPInputStream(exchange.requestBody).readBytes()
        } else {
            exchange.requestBody.readBytes()
        }
        when {
            path == "/drive/v3/files" && method == "GET" -> list(exchange, query)
            path == "/drive/v3/files" && method == "POST" -> {
                val file = create(json.fromString(String(body), File::class.java))
                save()
                reply(exchange, 200, json.toString(file))
            }
            path == "/upload/drive/v3/files" && method == "POST" -> {
                val uploadId = UUID.randomUUID().toString()
                pendingUploads[uploadId] = json.fromString(String(body), File::class.java)
                exchange.responseHeaders.add("Location", "${rootUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId")
                reply(exchange, 200, "")
            }
            // The PUT body is taken as the whole content and finishes the upload; Drive also takes
            // the content in chunks with Content-Range, answering 308 until the last chunk
            // arrives.
            path == "/upload/drive/v3/files" && method == "PUT" -> {
                val metadata = pendingUploads.remove(query["upload_id"])
                    ?: return reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"No upload\"}}")
                val file = create(metadata)
                java.io.File(folder, "${file.id}.bin").writeBytes(body)
                file.setSize(body.size.toLong())
                save()
                reply(exchange, 200, json.toString(file))
            }
            path.startsWith("/drive/v3/files/") -> {
                val id = path.removePrefix("/drive/v3/files/")
                val file = files[id] ?: return reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: $id\"}}")
                // A metadata GET returns every stored property whatever fields asks for; Drive v3
                // returns only a default few unless fields names more.
                when (method) {
                    "DELETE" -> {
                        // Only this entry is removed, even when it is a folder; Drive also deletes
                        // the folder's descendants that the user owns.
                        files.remove(id)
                        java.io.File(folder, "$id.bin").delete()
                        save()
                        exchange.sendResponseHeaders(204, -1)
                    }
                    "GET" -> if (query["alt"] == "media") download(exchange, id) else reply(exchange, 200, json.toString(file))
                    else -> reply(exchange, 405, "")
                }
            }
            else -> reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}")
        }
    }

    private fun list(exchange: HttpExchange, query: Map<String, String>) {
        val space = query["spaces"] ?: "drive"
        val conditions = query["q"]?.split(" and ")?.map { it.trim() } ?: emptyList()
        val matches = files.values.filter { file ->
            val inAppData = file.parents?.contains("appDataFolder") == true
            (space == "appDataFolder") == inAppData && conditions.all { matches(file, it) }
        }
        // All matches come back in one response without a nextPageToken, and pageSize and fields
        // are ignored; Drive pages its results.
        reply(exchange, 200, json.toString(FileList().setFiles(matches)))
    }

    private fun matches(file: File, condition: String): Boolean {
        Regex("^'(.*)' in parents$").find(condition)?.let { return file.parents?.contains(it.groupValues[1]) == true }
        Regex("^mimeType = '(.*)'$").find(condition)?.let { return file.mimeType == it.groupValues[1] }
        Regex("^name = '(.*)'$").find(condition)?.let { return file.name == it.groupValues[1] }
        Regex("^trashed = (true|false)$").find(condition)?.let { return (file.trashed == true) == it.groupValues[1].toBoolean() }
        // Any other condition fails the call with 500 through the handler in start, though Drive
        // accepts more query terms, such as contains.
        throw IllegalArgumentException("Unsupported query: $condition")
    }

    private fun create(metadata: File): File {
        val file = File()
            .setId(UUID.randomUUID().toString().replace("-", ""))
            .setName(metadata.name)
            .setMimeType(metadata.mimeType ?: "application/octet-stream")
            .setParents(metadata.parents ?: listOf("root"))
            .setModifiedTime(DateTime(System.currentTimeMillis()))
        files[file.id] = file
        return file
    }

    private fun download(exchange: HttpExchange, id: String) {
        val bytes = content(id)
        val range = exchange.requestHeaders.getFirst("Range")
            ?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        if (range == null || bytes.isEmpty()) {
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val first = range.groupValues[1].toInt()
        val last = minOf(range.groupValues[2].toIntOrNull() ?: (bytes.size - 1), bytes.size - 1)
        exchange.responseHeaders.add("Content-Range", "bytes $first-$last/${bytes.size}")
        exchange.sendResponseHeaders(206, (last - first + 1).toLong())
        exchange.responseBody.write(bytes, first, last - first + 1)
    }

    private fun save() {
        index.writeText(json.toString(FileList().setFiles(files.values.toList())))
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()
}
