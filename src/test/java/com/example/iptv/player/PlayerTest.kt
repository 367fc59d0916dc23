/*
 * Runs Player and StreamRecorder against real media served by a local ProviderStub. The player
 * test checks start, frame size, pause, resume and seek through polled state; the recorder test
 * checks the saved file and the notification it sends.
 */
package com.example.iptv.player

import com.example.iptv.data.DesktopNotifier
import com.example.iptv.stubs.ProviderStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class PlayerTest {
    /**
     * Each test gets its own server, stopped in down.
     */
    private val stub = ProviderStub(0).apply { start() }
    /**
     * "U/P" in a path is replaced with the catalogue account's username and password.
     */
    private fun url(s: String) = stub.account.run { "http://127.0.0.1:${stub.port}/$s".replace("U/P", "${get("username")}/${get("password")}") }

    @After fun down() = stub.stop()

    /**
     * Polls every 50 ms and returns false on timeout instead of throwing, so the assertion around
     * it reports the failure.
     */
    private fun waitFor(ms: Long = 10000, c: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!c()) { if (System.currentTimeMillis() > end) return false; Thread.sleep(50) }
        return true
    }

    @Test fun playsPausesSeeks() {
        val p = Player()
        val st = { p.state.value }
        try {
            p.play(url("movie/U/P/1001.mp4"))
            assertTrue(waitFor { st().positionMs > 500 && p.frame.value != null })
            // Within 500 ms of 20 s, so anything from 19.5 s to 20.5 s passes.
            assertEquals(20000.0, st().durationMs.toDouble(), 500.0)
            assertEquals(320 to 240, p.frame.value!!.run { width to height })
            p.togglePlayPause()
            assertTrue(waitFor { !st().isPlaying })
            // Pausing may settle after isPlaying turns false; the position must then stay exactly
            // the same for a full second.
            Thread.sleep(300)
            val at = st().positionMs
            Thread.sleep(1000)
            assertEquals(at, st().positionMs)
            p.togglePlayPause()
            assertTrue(waitFor { st().isPlaying })
            p.seekTo(15000)
            // VLC's own clock past the target: setTime took
            assertTrue(waitFor(5000) { st().positionMs in 15100..19900 })
            assertNull(st().error)
        } finally { p.release() }
    }

    @Test fun records() {
        val heard = LinkedBlockingQueue<String>()
        // Swaps the global notifier so the saved-recording message lands in the queue; poll
        // returns null after 10 s, which fails the comparison.
        DesktopNotifier.send = { t, b -> heard.add("$t: $b") }
        val f = File.createTempFile("rec", ".ts")
        val r = StreamRecorder(url("live/U/P/101.ts"), f)
        r.start(CoroutineScope(Dispatchers.Default))
        assertEquals("Recording saved: $f", heard.poll(10, TimeUnit.SECONDS))
        // The server sends the whole file and closes, which ends the recording with every byte
        // written.
        assertEquals(File("stubs/media/live.ts").length(), f.length())
        assertFalse(r.recording.value)
        f.delete()
    }
}
