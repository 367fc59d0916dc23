// Stand-in for the IPTV provider (Xtream-Codes-style API over HTTP), for tests and local runs only.
package com.example.iptv.stubs

import com.sun.net.httpserver.*
import org.json.*
import java.io.File
import java.net.*
import java.time.Instant
import java.util.Base64
import java.util.concurrent.*
import java.util.concurrent.atomic.*

class ProviderStub(port: Int, private val dir: File = File("stubs")) {
    private val cat = JSONObject(File(dir, "catalogue.json").readText())
    val account: JSONObject = cat.getJSONObject("account")
    private val pool = Executors.newCachedThreadPool()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = pool
        createContext("/") { ex -> try { handle(ex) } catch (e: Exception) { runCatching { send(ex, 500, "$e") } } finally { ex.close() } }
    }
    val port get() = server.address.port
    val apiCalls = AtomicInteger()

    fun start() = server.start()
    fun stop() { server.stop(0); pool.shutdownNow() }

    private fun list(k: String) = cat.getJSONArray(k).map { JSONObject("$it") }
    private fun id(o: JSONObject) = "${o.opt("stream_id") ?: o.opt("series_id")}"
    private fun find(k: String, id: String?) = list(k).find { id(it) == id }
    private fun j(vararg p: Pair<String, Any?>) = JSONObject(mapOf(*p))
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
    private fun poster(o: JSONObject) = "http://127.0.0.1:$port/posters/${id(o)}.png"
    private fun ok(u: String?, p: String?) = u == account["username"] && p == account["password"]
    private fun vod(m: JSONObject) = m.put("stream_icon", poster(m)).put("rating_5based", m.getDouble("rating") / 2).put("container_extension", "mp4")
    private fun show(s: JSONObject) = s.put("cover", poster(s)).put("rating_5based", s.getDouble("rating") / 2).apply { remove("seasons") }
    private fun episodes(s: JSONObject) = s.getJSONArray("seasons").mapIndexed { i, a ->
        val n = i + 1
        "$n" to (a as JSONArray).mapIndexed { k, t ->
            j("id" to "${id(s)}$n${k + 1}", "title" to t, "episode_num" to k + 1, "container_extension" to "mp4",
                "info" to j("plot" to "$t: episode ${k + 1} of ${s["name"]}."))
        }
    }.toMap()

    private fun handle(ex: HttpExchange) {
        val p = ex.requestURI.path.trim('/').split('/')
        if (p == listOf("player_api.php")) return api(ex)
        if (p.size == 2 && p[0] == "posters") return file(ex, File(dir, "posters/${p[1]}"))
        if (p.size < 4) return send(ex, 404, "not found")
        if (!ok(p[1], p[2])) return send(ex, 401, "unauthorized")
        val id = p.last().substringBefore('.')
        val found = when (p[0]) {
            "live" -> find("channels", id) != null
            "timeshift" -> p.size == 6 && find("channels", id)?.optInt("tv_archive") == 1
            "movie" -> find("movies", id) != null
            "series" -> list("series").any { s -> episodes(s).values.flatten().any { it["id"] == id } }
            else -> false
        }
        // Every live channel returns the same media/live.ts, and every movie, episode and catch-up
        // the same media/clip.mp4, unlike a real provider, which serves each stream its own media.
        if (found) file(ex, File(dir, if (p[0] == "live") "media/live.ts" else "media/clip.mp4")) else send(ex, 404, "not found")
    }

    private fun api(ex: HttpExchange) {
        apiCalls.incrementAndGet()
        val q = (ex.requestURI.rawQuery ?: "").split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        if (!ok(q["username"], q["password"])) return send(ex, 200, "${j("user_info" to j("auth" to 0))}")
        fun inCat(k: String) = list(k).filter { q["category_id"] in listOf(null, it["category_id"]) }
        val now = Instant.now().epochSecond
        val out: Any = when (val a = q["action"]) {
            null -> j("user_info" to j("auth" to 1, "status" to "Active"),
                "server_info" to j("url" to "127.0.0.1", "port" to "$port"))
            "get_live_categories", "get_vod_categories", "get_series_categories" -> cat[a.drop(4)]
            "get_live_streams" -> inCat("channels").map { it.apply { remove("titles") } }
            "get_vod_streams" -> inCat("movies").map(::vod)
            "get_series" -> inCat("series").map(::show)
            "get_vod_info" -> find("movies", q["vod_id"])?.let { m ->
                val d = m.getInt("duration_secs")
                vod(m).put("duration", "%02d:%02d:%02d".format(d / 3600, d / 60 % 60, d % 60)).put("backdrop_path", listOf(poster(m))).put("movie_image", poster(m))
                j("info" to m, "movie_data" to m)
            }
            "get_series_info" -> find("series", q["series_id"])?.let { j("episodes" to episodes(it), "info" to show(it)) }
            "get_short_epg", "get_simple_data_table" -> find("channels", q["stream_id"])?.let { ch ->
                val all = (-6 until 6).map { i ->
                    val st = (now / 1800 + i) * 1800
                    val t = ch.getJSONArray("titles").let { it.getString((st / 1800 % it.length()).toInt()) }
                    j("title" to b64(t), "description" to b64("$t on ${ch["name"]}."),
                        "start_timestamp" to "$st", "stop_timestamp" to "${st + 1800}",
                        "has_archive" to if (ch.getInt("tv_archive") == 1 && st + 1800 <= now) 1 else 0)
                }
                j("epg_listings" to if (a == "get_short_epg") all.filter { it.getLong("stop_timestamp") > now }.take(q["limit"]?.toIntOrNull() ?: 4) else all)
            }
            else -> return send(ex, 400, "unknown action")
        } ?: return send(ex, 404, "not found")
        send(ex, 200, if (out is List<*>) "${JSONArray(out)}" else "$out")
    }

    private fun send(ex: HttpExchange, code: Int, body: String) =
        bytes(ex, code, body.toByteArray(), if (code == 200) "application/json" else "text/plain")

    private fun bytes(ex: HttpExchange, code: Int, b: ByteArray, type: String, from: Int = 0, n: Int = b.size) {
        ex.responseHeaders["Content-Type"] = type
        ex.sendResponseHeaders(code, n.toLong())
        ex.responseBody.write(b, from, n)
    }

    private fun file(ex: HttpExchange, f: File) {
        if (!f.isFile) return send(ex, 404, "not found")
        val b = f.readBytes()
        val type = mapOf("png" to "image/png", "ts" to "video/mp2t")[f.extension] ?: "video/mp4"
        ex.responseHeaders["Accept-Ranges"] = "bytes"
        val m = Regex("bytes=(\\d+)-(\\d*)").find(ex.requestHeaders.getFirst("Range") ?: "") ?: return bytes(ex, 200, b, type)
        val a = m.groupValues[1].toInt()
        val e = minOf(m.groupValues[2].toIntOrNull() ?: b.size, b.size - 1)
        if (a > e) return send(ex, 416, "bad range")
        ex.responseHeaders["Content-Range"] = "bytes $a-$e/${b.size}"
        bytes(ex, 206, b, type, a, e - a + 1)
    }
}

fun main(args: Array<String>) {
    val s = ProviderStub(args.firstOrNull()?.toIntOrNull() ?: 8089).apply { start() }
    println("Provider stand-in at http://127.0.0.1:${s.port}, account ${s.account}")
}
