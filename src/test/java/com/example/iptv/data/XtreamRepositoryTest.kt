/*
 * Tests XtreamRepository against a local ProviderStub HTTP server that serves
 * stubs/catalogue.json, covering lists, details, EPG, media URLs, cache invalidation and refused
 * sign-in. One server, on a free port, serves the whole class and stops after the last test.
 */
package com.example.iptv.data

import com.example.iptv.stubs.ProviderStub
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import java.io.*
import java.net.*
import java.time.*

class XtreamRepositoryTest {
    companion object {
        /**
         * Port 0 picks a free port. The server is shared, so apiCalls keeps counting across tests
         * and invalidate compares a difference rather than a total.
         */
        val stub = ProviderStub(0).apply { start() }
        @JvmStatic @AfterClass fun down() = stub.stop()
    }
    private val r = XtreamRepository("127.0.0.1:${stub.port}/", "demo", "demo")
    // Gives "status Content-Range", with "null" when the header is absent; the default empty Range
    // header matches no range, so the file comes back whole with 200.
    private fun code(url: String, range: String = "") = (URL(url).openConnection() as HttpURLConnection)
        .apply { setRequestProperty("Range", range) }.run { "$responseCode ${getHeaderField("Content-Range")}" }

    @Test fun lists() = runBlocking {
        assertEquals(listOf("News", "Sports", "Kids"), r.liveCategories().map { it.name })
        assertEquals(listOf(201 to true, 202 to false), r.liveStreams("2").map { it.streamId to it.hasArchive })
        assertEquals(listOf("Wrong Number", "Goat Rodeo"), r.movies(r.vodCategories()[1].id).map { it.name })
        // The server reports rating_5based as rating / 2, so 3.9 comes from a catalogue rating of
        // 7.8.
        assertEquals(3.9, r.movies(null)[0].rating5!!, 1e-9)
        assertEquals(listOf(601), r.series(r.seriesCategories()[1].id).map { it.id })
    }

    @Test fun details() = runBlocking {
        val d = r.movieDetails(r.movies("10")[0])
        assertEquals(listOf("Mira Holt", "01:44:00", 6240, "910001", 1), listOf(d.director, d.duration, d.durationSeconds, d.tmdbId, d.backdropUrls.size))
        val s = r.seriesDetails(501).seasons
        assertEquals("[1, 2] [The Tide, Salt, Undertow]", "${s.keys} ${s[1]!!.map { it.title }}")
    }

    @Test fun epg() = runBlocking {
        val now = Instant.now().epochSecond
        val s = r.shortEpg(101, 2)
        // The server drops listings that have already ended and keeps the limit, so the first
        // entry is the slot containing now.
        assertTrue(s.size == 2 && s[0].startUnixSec <= now && now < s[0].endUnixSec)
        assertTrue(s.all { it.title.isNotEmpty() && it.description == "${it.title} on Loopback News." })
        val f = r.fullEpg(101)
        // The full guide is twelve 1800 s slots starting six before the current one: the first
        // starts at least 10800 s before now, and the last ends more than 10800 s after now minus
        // one slot, which is past now + 9000.
        assertTrue(f.first().startUnixSec <= now - 9000 && f.last().endUnixSec > now + 9000)
    }

    @Test fun urls() = runBlocking {
        // A 100-199 range answers 206 with those bytes out of the file's full length.
        assertEquals("206 bytes 100-199/${File("stubs/media/clip.mp4").length()}", code(r.movieUrl(r.movies(null)[0]), "bytes=100-199"))
        val ch = r.liveStreams(null)[0]
        val t = r.timeshiftUrl(ch, LocalDateTime.of(2024, 5, 6, 7, 8).atZone(ZoneId.systemDefault()).toEpochSecond(), 30)
        // The start appears as local-time yyyy-MM-dd:HH-mm, after the duration in minutes, with
        // the channel's stream id as the file name.
        assertTrue(t.endsWith(":${stub.port}/timeshift/demo/demo/30/2024-05-06:07-08/101.ts"))
        assertEquals(listOf("200 null", "200 null"), listOf(code(t), code(r.liveUrl(ch))))
    }

    @Test fun invalidate() = runBlocking {
        val n = stub.apiCalls.get()
        repeat(2) { r.vodCategories() }
        r.invalidateAll()
        r.vodCategories()
        // Two fetches followed by one after invalidateAll add only 2 calls, so the second fetch
        // was served from cache.
        assertEquals(n + 2, stub.apiCalls.get())
    }

    @Test fun refused() = runBlocking {
        r.authenticate()
        // The server answers a bad password with auth 0, which authenticate turns into an
        // IOException carrying this message.
        val e = runCatching { XtreamRepository("127.0.0.1:${stub.port}", "demo", "x").authenticate() }.exceptionOrNull()
        assertEquals("Wrong username or password", (e as IOException).message)
    }
}
