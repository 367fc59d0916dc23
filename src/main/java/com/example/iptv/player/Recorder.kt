package com.example.iptv.player

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.example.iptv.data.DesktopNotifier
import kotlinx.coroutines.*
import java.io.File
import java.net.URI
import java.util.Date

class StreamRecorder(private val url: String, private val file: File) {
    private val on = mutableStateOf(false)
    val recording: State<Boolean> = on
    @Volatile private var stopped = false

    fun start(scope: CoroutineScope) {
        if (on.value) return
        on.value = true
        stopped = false
        scope.launch(Dispatchers.IO) {
            val ok = try {
                file.parentFile?.mkdirs()
                URI(url).toURL().openConnection().apply { readTimeout = 20000 }.getInputStream().use { i ->
                    file.outputStream().use { o ->
                        val b = ByteArray(65536)
                        while (!stopped) o.write(b, 0, i.read(b).takeIf { it >= 0 } ?: break)
                    }
                }
                true
            } catch (e: Exception) { stopped }
            on.value = false
            DesktopNotifier.send?.invoke(if (ok && file.length() > 0) "Recording saved" else "Recording failed", file.path)
        }
    }

    fun stop() { stopped = true }
}

fun recordingFile(name: String) = File(System.getProperty("user.home"), "IPTV Recordings/" +
    name.replace(Regex("[^\\p{L}\\p{N} _-]"), "_").take(60) + String.format(" %tF_%<tH-%<tM-%<tS.ts", Date()))
