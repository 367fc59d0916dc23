/*
 * Ties a Player to the screen. player.state drives the surface, buffering spinner, error text,
 * seek slider and labels, and the buttons call back into the player. A LaunchedEffect starts
 * playback for the URL, and a DisposableEffect undoes everything on leaving. The shared objects
 * DesktopFloating, FloatingPlayback and DesktopWindowControl hold the pop-out request and the
 * fullscreen flag; this screen sets them and clears them on dispose.
 */
package com.example.iptv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.iptv.fmtClock
import com.example.iptv.player.*
import com.example.iptv.state.AppState
import com.example.iptv.state.Screen
import com.example.iptv.theme.NasaColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** Plays [screen]'s stream on [player]; leaving stops it, ends a recording and closes the tile. A recording runs in its own scope, so its end is still reported. */
@Composable
fun PlayerScreen(state: AppState, screen: Screen.Playing, player: Player) {
    val ps by player.state
    var recorder by remember { mutableStateOf<StreamRecorder?>(null) }
    // Keyed on the URL, so recompositions do not restart playback, but a new URL in the same
    // composition does.
    LaunchedEffect(screen.url) { player.play(screen.url) }
    // recorder is read when dispose runs, so the recorder stopped is the latest one started, not
    // the one present when the effect began.
    DisposableEffect(player) {
        onDispose {
            player.stop()
            recorder?.stop()
            DesktopFloating.request = null
            FloatingPlayback.engine = null
            DesktopWindowControl.fullscreen = false
        }
    }
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            PlayerSurface(player, Modifier.fillMaxSize())
            if (ps.isBuffering) CircularProgressIndicator(color = Color.White)
            ps.error?.let { Text(it, color = NasaColors.error) }
        }
        // Live streams and unknown durations (0 or less) get no slider and no position text.
        val seekable = !screen.isLive && ps.durationMs > 0
        if (seekable) {
            // While dragging, the thumb follows drag rather than the playback position, so it does
            // not jump back; the seek happens once, on release, and drag is then cleared.
            var drag by remember { mutableStateOf<Float?>(null) }
            Slider(drag ?: ps.positionMs.toFloat(), { drag = it }, Modifier.padding(horizontal = 16.dp),
                valueRange = 0f..ps.durationMs.toFloat(), onValueChangeFinished = { drag?.let { player.seekTo(it.toLong()) }; drag = null })
        }
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton({ state.screen = screen.back }) { Text("← Back") }
            Button(player::togglePlayPause) { Text(if (ps.isPlaying) "❚❚ Pause" else "▶ Play") }
            Text(if (seekable) "${fmtClock(ps.positionMs)} / ${fmtClock(ps.durationMs)}" else if (screen.isLive) "● LIVE" else "",
                color = Color.White)
            Text(screen.title, color = NasaColors.textDim, modifier = Modifier.weight(1f))
            screen.recordUrl?.let { url ->
                val rec = recorder
                // Reading recording.value here recomposes the row when a recording ends, bringing
                // the Record button back.
                if (rec != null && rec.recording.value) OutlinedButton(rec::stop) { Text("■ Stop recording") }
                else OutlinedButton({ recorder = StreamRecorder(url, recordingFile(screen.title)).also { it.start(CoroutineScope(Dispatchers.IO)) } }) { Text("● Record") }
            }
            OutlinedButton({
                // Both are cleared again when this screen is disposed.
                FloatingPlayback.engine = player
                DesktopFloating.request = FloatingRequest(player, screen.isLive, screen.title)
            }) { Text("Pop out") }
            OutlinedButton({ DesktopWindowControl.fullscreen = !DesktopWindowControl.fullscreen }) {
                Text(if (DesktopWindowControl.fullscreen) "Exit fullscreen" else "Fullscreen")
            }
        }
    }
}
