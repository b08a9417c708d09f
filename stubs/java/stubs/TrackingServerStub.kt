/*
 * Stand-in for the tracking server, which can't be had here. It serves POST /api/mass on this
 * machine: {"codes": [...]} is answered with the shipments of stubs/shipments.json whose awb_no
 * equals a requested code (unknown codes are left out); a request with no codes gets a non-zero
 * error; any other path gets 404.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class TrackingServerStub(port: Int = 0, dataFile: File = File("stubs/shipments.json")) {

    private val shipments = JsonParser.parseString(dataFile.readText()).asJsonArray
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val found = exchange.requestMethod == "POST" && exchange.requestURI.path == "/api/mass"
            val answer = if (found) answer(exchange.requestBody.reader().readText()) else reply(404, "Not found")
            val bytes = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (found) 200 else 404, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(request: String): JsonObject {
        val codes = JsonParser.parseString(request).asJsonObject.getAsJsonArray("codes")?.map { it.asString }.orEmpty()
        if (codes.isEmpty()) return reply(1, "No AWB numbers were given")
        val tracking = JsonArray()
        shipments.filter { it.asJsonObject.get("awb_no").asString in codes }.forEach { tracking.add(it) }
        return reply(0, "").apply { add("data_list", JsonObject().apply { add("tracking", tracking) }) }
    }

    private fun reply(error: Int, message: String) = JsonObject().apply {
        addProperty("error", error)
        addProperty("message", message)
    }
}

/** Starts the stand-in on the port given (8080 by default) until the process is stopped. */
fun main(args: Array<String>) {
    println("Tracking server stand-in at " + TrackingServerStub(args.firstOrNull()?.toInt() ?: 8080).url)
}
