package com.example.iptv.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The main window's fullscreen wish; the window turns it into its placement. */
object DesktopWindowControl {
    var fullscreen by mutableStateOf(false)
}

/** A pop-out of [engine]'s picture into the floating tile. */
data class FloatingRequest(val engine: Player, val isLive: Boolean, val title: String)

/** While [request] is set, the main windows show the floating tile. */
object DesktopFloating {
    var request by mutableStateOf<FloatingRequest?>(null)
}

/** The engine the tile window shows: the player screen's own, so playback carries on in both. */
object FloatingPlayback {
    var engine by mutableStateOf<Player?>(null)
}

/** Hosts the tile: when the tile window leaves, the request is cleared and playback stays with the main window. */
@Composable
fun FloatingWindowLifecycle(content: @Composable () -> Unit) {
    DisposableEffect(Unit) { onDispose { DesktopFloating.request = null } }
    content()
}
