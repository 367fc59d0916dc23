/*
 * Talks to a panel through its player_api.php JSON endpoint and maps the answers into the app's
 * domain types. Every lookup goes through get. It builds the query URL with the encoded
 * credentials and serves a cached body for a URL already fetched. Network, status and parse
 * failures become IOException. obj and arr fall back to empty values when an answer has the wrong
 * shape, so missing fields give empty strings, nulls or zero rather than errors. Stream addresses
 * are built locally from the same base and encoded credentials.
 */
package com.example.iptv.data

import com.example.iptv.domain.*
import kotlinx.coroutines.*
import org.json.*
import java.io.IOException
import java.net.*
import java.net.http.*
import java.time.*
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class XtreamRepository(server: String, username: String, password: String) : IptvRepository {
    private val base = server.trim().let { if ("://" in it) it else "http://$it" }.trimEnd('/')
    /**
     * Encoded once and reused both in query strings and in stream paths.
     */
    private val u = enc(username)
    private val p = enc(password)
    /**
     * Connecting gives up after 10 s, while get allows each request 30 s. NORMAL follows redirects
     * except from HTTPS to HTTP.
     */
    private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build()
    /**
     * Response bodies are keyed by the full request URL and stay until invalidateAll.
     */
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * URLEncoder writes a space as +, which is swapped for %20 so the value also works inside a
     * path. A literal + is already %2B and is left alone, so "a b+c" becomes a%20b%2Bc.
     */
    private fun enc(s: String) = URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")

    private suspend fun get(action: String?, vararg q: Pair<String, Any?>): Any? {
        // Parameters with null values are left out, and every other value is stringified and
        // encoded.
        val url = "$base/player_api.php?username=$u&password=$p" + (action?.let { "&action=$it" } ?: "") +
            q.filter { it.second != null }.joinToString("") { "&${it.first}=${enc("${it.second}")}" }
        // A cached body skips the network; the blocking send runs on the IO dispatcher.
        val body = cache[url] ?: withContext(Dispatchers.IO) {
            val r = try {
                http.send(HttpRequest.newBuilder(URI(url)).timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString())
            } catch (e: Exception) { throw IOException("Can't reach $base", e) }
            // Only a 2xx body reaches the cache, since every other status throws first.
            when (val c = r.statusCode()) {
                401, 403 -> throw IOException("Wrong username or password")
                !in 200..299 -> throw IOException("HTTP $c from $base")
            }
            r.body().also { cache[url] = it }
        }
        // nextValue returns whatever the top-level JSON value is, so callers check for an object
        // or an array.
        return try { JSONTokener(body).nextValue() } catch (e: JSONException) { throw IOException("Unreadable answer from $base") }
    }

    /**
     * Any answer that isn't an object becomes an empty object.
     */
    private suspend fun obj(action: String, vararg q: Pair<String, Any?>) = get(action, *q) as? JSONObject ?: JSONObject()
    /**
     * An answer that isn't an array becomes an empty list, and objs drops any element that isn't
     * an object.
     */
    private suspend fun arr(action: String, categoryId: String?) = (get(action, "category_id" to categoryId) as? JSONArray).objs()
    private fun JSONArray?.objs() = this?.filterIsInstance<JSONObject>().orEmpty()
    private fun JSONObject.s(k: String) = optString(k)
    /**
     * Blank strings read as null.
     */
    private fun JSONObject.n(k: String) = optString(k).ifBlank { null }
    /**
     * optDouble gives NaN for a missing or non-numeric field, which maps to null here.
     */
    private fun JSONObject.d(k: String) = optDouble(k).takeUnless { it.isNaN() }
    /**
     * Text that isn't valid Base64 is returned unchanged; decoded bytes are read as UTF-8.
     */
    private fun b64(s: String) = try { String(Base64.getDecoder().decode(s)) } catch (e: IllegalArgumentException) { s }

    suspend fun authenticate() {
        // The cache is cleared first, so the check always asks the panel. The account counts as
        // signed in only when user_info.auth is 1.
        invalidateAll()
        if ((get(null) as? JSONObject)?.optJSONObject("user_info")?.optInt("auth") != 1) throw IOException("Wrong username or password")
    }

    private suspend fun cats(action: String) = arr(action, null).map { Category(it.s("category_id"), it.s("category_name")) }
    private fun series(o: JSONObject, id: Int = o.optInt("series_id")) = Series(id, o.s("name"), o.n("cover"), o.s("plot"), o.d("rating_5based"), o.n("category_id"))
    private fun epg(o: JSONObject) = o.optJSONArray("epg_listings").objs()
        .map { EpgEntry(b64(it.s("title")), b64(it.s("description")), it.optLong("start_timestamp"), it.optLong("stop_timestamp")) }

    override suspend fun liveCategories() = cats("get_live_categories")
    override suspend fun vodCategories() = cats("get_vod_categories")
    override suspend fun seriesCategories() = cats("get_series_categories")
    override suspend fun liveStreams(categoryId: String?) = arr("get_live_streams", categoryId)
        .map { Channel(it.optInt("stream_id"), it.s("name"), it.n("stream_icon"), it.n("category_id"), it.optInt("tv_archive") == 1) }
    override suspend fun movies(categoryId: String?) = arr("get_vod_streams", categoryId).map {
        // container_extension defaults to mp4 when blank or absent.
        Movie(it.optInt("stream_id"), it.s("name"), it.n("stream_icon"), it.d("rating"), it.d("rating_5based"), it.n("category_id"), it.n("container_extension") ?: "mp4")
    }
    override suspend fun series(categoryId: String?) = arr("get_series", categoryId).map { series(it) }

    override suspend fun movieDetails(movie: Movie): MovieDetails {
        val i = obj("get_vod_info", "vod_id" to movie.id).optJSONObject("info") ?: JSONObject()
        return MovieDetails(movie, i.s("plot"), i.s("cast"), i.s("director"), i.s("genre"), i.s("releasedate"), i.s("duration"),
            i.optInt("duration_secs"), i.n("youtube_trailer"), i.optJSONArray("backdrop_path")?.map { "$it" }.orEmpty(), i.n("tmdb_id"))
    }

    override suspend fun seriesDetails(id: Int): SeriesDetails {
        val o = obj("get_series_info", "series_id" to id)
        val i = o.optJSONObject("info") ?: JSONObject()
        val eps = o.optJSONObject("episodes") ?: JSONObject()
        // Only numeric season keys are kept, sorted as numbers, so "10", "2", "1" become 1, 2, 10,
        // and the map keeps that order.
        val seasons = eps.keySet().mapNotNull { it.toIntOrNull() }.sorted().associateWith { n ->
            eps.optJSONArray("$n").objs().map {
                Episode(it.s("id"), it.s("title"), n, it.optInt("episode_num"), it.n("container_extension") ?: "mp4", it.optJSONObject("info")?.s("plot") ?: "")
            }
        }
        // The requested id is passed in, so the series keeps it even though every other field
        // comes from info.
        return SeriesDetails(series(i, id), i.s("cast"), i.s("genre"), seasons)
    }

    override suspend fun shortEpg(streamId: Int, limit: Int) = epg(obj("get_short_epg", "stream_id" to streamId, "limit" to limit))
    override suspend fun fullEpg(streamId: Int) = epg(obj("get_simple_data_table", "stream_id" to streamId))

    override fun liveUrl(channel: Channel) = "$base/live/$u/$p/${channel.streamId}.ts"
    override fun recordUrl(channel: Channel) = liveUrl(channel)
    override fun movieUrl(movie: Movie) = "$base/movie/$u/$p/${movie.id}.${movie.containerExtension}"
    override fun episodeUrl(episode: Episode) = "$base/series/$u/$p/${episode.id}.${episode.containerExtension}"
    /**
     * The start is formatted to the minute in the system zone, so its seconds are dropped.
     */
    override fun timeshiftUrl(channel: Channel, startUnixSec: Long, durationMin: Int) = "$base/timeshift/$u/$p/$durationMin/" +
        DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(startUnixSec)) + "/${channel.streamId}.ts"
    override fun invalidateAll() = cache.clear()

}
