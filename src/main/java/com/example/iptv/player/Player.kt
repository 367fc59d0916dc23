package com.example.iptv.player

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import org.jetbrains.skia.*
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.*
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.format.RV32BufferFormat
import java.io.File
import java.nio.ByteBuffer

data class PlayerState(val isPlaying: Boolean = false, val isBuffering: Boolean = false, val positionMs: Long = 0, val durationMs: Long = 0, val bufferedMs: Long = 0, val error: String? = null)

class Player {
    private val s = mutableStateOf(PlayerState())
    private val f = mutableStateOf<ImageBitmap?>(null)
    val state: State<PlayerState> = s
    val frame: State<ImageBitmap?> = f
    private var factory: MediaPlayerFactory? = null
    private var mp: EmbeddedMediaPlayer? = null
    private var cache = 0L

    // bufferedMs: position plus the fill of VLC's network cache (1 s by default)
    private fun upd(c: PlayerState.() -> PlayerState) = synchronized(s) {
        s.value = s.value.c().run { copy(bufferedMs = (positionMs + cache).let { if (durationMs > 0) minOf(it, durationMs) else it }) }
    }

    private fun engine() = mp ?: try {
        val a = "/usr/lib/aarch64-linux-gnu"
        if (File(a, "libvlc.so.5").exists()) System.getProperties().putIfAbsent("jna.library.path", a)
        val fa = MediaPlayerFactory("--aout=dummy", "--quiet", "--no-video-title-show").also { factory = it }
        fa.mediaPlayers().newEmbeddedMediaPlayer().also { p ->
            p.videoSurface().set(fa.videoSurfaces().newVideoSurface(object : BufferFormatCallbackAdapter() {
                override fun getBufferFormat(w: Int, h: Int): BufferFormat {
                    val t = p.media().info()?.videoTracks()?.firstOrNull { it.width() > 0 }
                        ?: return RV32BufferFormat(w, h)
                    return RV32BufferFormat(t.width() * t.sampleAspectRatio().coerceAtLeast(1) / t.sampleAspectRatioBase().coerceAtLeast(1), t.height())
                }
            }, object : RenderCallback {
                override fun lock(m: MediaPlayer) {}
                override fun unlock(m: MediaPlayer) {}
                override fun display(m: MediaPlayer, b: Array<ByteBuffer>, fmt: BufferFormat, x: Int, y: Int) {
                    val w = fmt.width
                    val px = ByteArray(w * fmt.height * 4).also { b[0].get(0, it) }
                    val bm = Bitmap()
                    bm.installPixels(ImageInfo(w, fmt.height, ColorType.BGRA_8888, ColorAlphaType.OPAQUE), px, w * 4)
                    f.value = bm.setImmutable().asComposeImageBitmap()
                }
            }, true))
            p.events().addMediaPlayerEventListener(object : MediaPlayerEventAdapter() {
                override fun playing(m: MediaPlayer) = upd { copy(isPlaying = true, isBuffering = false, error = null) }
                override fun paused(m: MediaPlayer) = upd { copy(isPlaying = false) }
                override fun stopped(m: MediaPlayer) = upd { copy(isPlaying = false, isBuffering = false) }
                override fun finished(m: MediaPlayer) = upd { copy(isPlaying = false, isBuffering = false, positionMs = durationMs) }
                override fun error(m: MediaPlayer) = upd { copy(isPlaying = false, isBuffering = false, error = "Playback failed") }
                override fun lengthChanged(m: MediaPlayer, l: Long) = upd { copy(durationMs = l) }
                override fun buffering(m: MediaPlayer, c: Float) {
                    cache = (c * 10).toLong()
                    upd { copy(isBuffering = c < 100) }
                }
                override fun timeChanged(m: MediaPlayer, t: Long) = upd { copy(positionMs = t) }
            })
            mp = p
        }
    } catch (e: Throwable) {
        upd { copy(error = "libvlc unavailable: $e") }
        null
    }

    fun play(url: String) {
        val p = engine() ?: return
        stop()
        upd { PlayerState(isBuffering = true) }
        p.media().play(url)
    }

    fun togglePlayPause() {
        val p = mp ?: return
        if (p.status().isPlaying) p.controls().setPause(true) else p.controls().play()
    }

    fun seekTo(ms: Long) {
        val p = mp ?: return
        if (p.status().isSeekable) { p.controls().setTime(ms); upd { copy(positionMs = ms) } }
    }

    fun stop() {
        mp?.controls()?.stop()
        f.value = null
        cache = 0
        upd { PlayerState(error = error) }
    }

    fun release() {
        mp?.release(); factory?.release()
        mp = null; factory = null
    }
}
