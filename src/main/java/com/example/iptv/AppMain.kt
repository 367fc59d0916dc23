/*
 * Runs the desktop app's main window. While a floating request is set, it also opens a second
 * frameless, always-on-top window that shows the request's player. pawIconPainter draws the window
 * icon from the stored icon key. FloatingTile lays its own controls over the shared engine's
 * video, and dragsWindow lets that tile be moved because its window has no title bar. The floating
 * window lasts only as long as DesktopFloating.request: both its close button and the window's own
 * close request clear it.
 */
package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import com.example.iptv.player.DesktopFloating
import com.example.iptv.player.Player
import com.example.iptv.player.PlayerSurface
import com.example.iptv.state.APP_ICON_VARIANTS
import com.example.iptv.theme.AppTheme
import com.example.iptv.theme.NasaColors
import com.example.iptv.theme.paletteOf
import com.example.iptv.theme.parseHexColor
import com.example.iptv.theme.withAccent
import com.example.iptv.ui.components.drawStreameowPaw

import java.awt.MouseInfo

import kotlin.math.abs

import kotlinx.coroutines.delay

/**
 * Pairs of icon key and hex colour string. pawIconPainter matches on the first and parses the
 * second.
 */
internal val ICON_VARIANTS: List<Pair<String, String>> = APP_ICON_VARIANTS

/**
 * Counted in screen pixels, since dragsWindow compares MouseInfo positions.
 */
private const val PIP_DRAG_SLOP_PX = 3

/**
 * The variant's paw icon Painter: a rounded chip in the variant accent (or the
 * monochrome chip) with the paw filling 58% of the icon.
 */
internal fun pawIconPainter(key: String): Painter = object : Painter() {
    // 256 px is only the reported natural size. Drawing adapts to the size actually given, because
    // the corner radius is taken from size.
    override val intrinsicSize = Size(256f, 256f)
    override fun DrawScope.onDraw() {
        // A key not found in the variants list falls back to the default lime accent.
        val accent = ICON_VARIANTS.firstOrNull { it.first == key }
            ?.second?.let(::parseHexColor) ?: NasaColors.accent
        // The dark colour serves both as the mono gradient's end and as the paw body for the other
        // variants.
        val dark = NasaColors.bg0
        val isMono = key == "mono"
        // For the mono variant the gradient runs from the accent to the dark colour instead of the
        // palette's second accent.
        val a2 = if (isMono) dark
        else withAccent(paletteOf(AppTheme.MidnightLime), accent).accent2
        // With no start or end given, the gradient runs from the top-left corner to the
        // bottom-right of the draw area.
        val chip = Brush.linearGradient(colors = listOf(accent, a2))
        // The corner radius is 22% of the smaller side; for the 256 px icon that is about 56 px.
        val corner = size.minDimension * 0.22f
        // The chip covers the whole draw area before the paw is drawn over it.
        drawRoundRect(brush = chip, cornerRadius = CornerRadius(corner, corner))
        // Mono paints the body in the text colour and the paws in the theme accent. Every other
        // variant paints the body dark and the paws in its own accent.
        drawStreameowPaw(
            bleedFraction = 0.58f,
            pawAlphas = List(4) { 1f },
            body = SolidColor(if (isMono) NasaColors.text else dark),
            paws = if (isMono) NasaColors.accent else accent,
        )
    }
}

/**
 * Moves the frameless [window] when the pointer is dragged across this node.
 * Compose has no window-drag API, so on each move the delta between the live
 * mouse position and where the press started is added to the window's starting
 * location. Listens on the Initial pass; once a press moves past
 * [PIP_DRAG_SLOP_PX] it is consumed so it doesn't reach nested clickables.
 */
private fun Modifier.dragsWindow(window: java.awt.Window): Modifier = pointerInput(window) {
    // The loops run until the pointerInput coroutine is cancelled, which happens when the node
    // leaves or the window key changes.
    awaitPointerEventScope {
        while (true) {
            // Events that carry no new press, such as hover moves, are skipped.
            val down = awaitPointerEvent(PointerEventPass.Initial)
                .changes.firstOrNull { it.changedToDown() } ?: continue
            // Screen coordinates from MouseInfo are used because the window moves under the
            // pointer, so positions local to this node would shift with every setLocation. If the
            // pointer location is unavailable the press is ignored.
            val pointerStart = MouseInfo.getPointerInfo()?.location ?: continue
            // The window's position at press time is the fixed base for every move in this
            // gesture.
            val windowStart = window.location
            var dragging = false
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // The gesture ends when the pressed pointer disappears or is released; the outer
                // loop then waits for the next press.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                val pointer = MouseInfo.getPointerInfo()?.location ?: break
                // Example: a press at screen (500, 300) with the window at (100, 100). A move to
                // (502, 301) gives dx 2 and dy 1, both under the slop, so nothing moves. A move to
                // (510, 305) starts dragging and puts the window at (110, 105).
                val dx = pointer.x - pointerStart.x
                val dy = pointer.y - pointerStart.y
                // Until the pointer has moved at least PIP_DRAG_SLOP_PX on either axis the change
                // is left unconsumed, so a plain click still reaches the reveal target and the
                // buttons. Once dragging starts it stays on for the rest of the press, even if the
                // pointer comes back within the slop.
                if (!dragging && abs(dx) < PIP_DRAG_SLOP_PX && abs(dy) < PIP_DRAG_SLOP_PX) continue
                dragging = true
                // Consuming only after the slop is crossed keeps a drag that ends over a button
                // from also firing its click.
                change.consume()
                // The offset is always applied to where the window was at press time, not added up
                // per event, so a missed event causes no drift.
                window.setLocation(windowStart.x + dx, windowStart.y + dy)
            }
        }
    }
}

/**
 * Everything runs in one application, so closing the main window ends the process, along with any
 * floating window.
 */
fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "IPTV",
        icon = pawIconPainter(appIconKey()),
    ) {
        AppEntry()

        // Picture-in-picture: while a floating request is set, a second
        // frameless always-on-top window shows just the video.
        val req = DesktopFloating.request
        // The floating window exists only while a request is set; its engine and live flag come
        // from that request.
        if (req != null) {
            // The starting size of 420×236 dp is close to a 16:9 frame.
            Window(
                onCloseRequest = { DesktopFloating.request = null },
                state = rememberWindowState(size = DpSize(420.dp, 236.dp)),
                title = "IPTV — Picture in Picture",
                undecorated = true,
                alwaysOnTop = true,
            ) {
                // Here window is the floating window's own, so a drag moves that window and not
                // the main one.
                FloatingTile(
                    engine = req.engine,
                    isLive = req.isLive,
                    window = window,
                )
            }
        }
    }
}

/**
 * The floating tile content: the video rendered by the shared engine, with its
 * own transport — play/pause, tap-to-seek, position/buffer and close — shown
 * while hovered, after a click on the video, or while paused.
 *
 * Dragging the video moves the frameless window (see [dragsWindow]).
 */
@Composable
internal fun FloatingTile(
    engine: Player,
    isLive: Boolean,
    window: java.awt.Window,
) {
    // A delegated read of the engine's state, so the controls and bars recompose when it changes.
    val ps by engine.state
    val hover = remember { MutableInteractionSource() }
    val hovered by hover.collectIsHoveredAsState()
    // Set by a click on the video and cleared by the timer below.
    var revealed by remember { mutableStateOf(false) }

    // Timed auto-hide: a click on the video reveals the transport for a few
    // seconds, then it hides again.
    LaunchedEffect(revealed) {
        // Keyed on revealed, so the countdown starts only when the value turns true. Clicking
        // again while already revealed leaves it true and does not restart the 3.5 s wait.
        if (revealed) {
            delay(3500)
            revealed = false
        }
    }
    // The transport stays up while paused, so a paused tile is never left without a visible play
    // button.
    val chromeVisible = hovered || revealed || !ps.isPlaying

    // Hover and drag sit on the outer box. Hovering anywhere over the tile, controls included,
    // counts as hovered, and dragsWindow sees each press on the Initial pass before any child
    // does.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .hoverable(hover)
            .dragsWindow(window),
    ) {
        // The live video.
        PlayerSurface(engine, Modifier.fillMaxSize())

        // Drawn over the video whenever buffering, whether or not the controls are shown.
        if (ps.isBuffering) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center).size(34.dp),
                color = Color.White,
            )
        }

        // Click-to-reveal hit target. Sits above the video but BELOW the chrome
        // so the transport controls stay on top and remain clickable.
        Box(
            Modifier.fillMaxSize().clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { revealed = true },
        )

        if (chromeVisible) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color(0xD9000000)),
                        ),
                    ),
            ) {
                // The seek bar is only shown for non-live streams with a known, positive duration.
                if (!isLive && ps.durationMs > 0L) {
                    // Tap-to-seek, keyed on the duration.
                    Box(
                        Modifier.fillMaxWidth().height(14.dp)
                            .pointerInput(ps.durationMs) {
                                // The fraction is taken over this box's full width. Example: a tap
                                // at x 105 px in a 420 px box gives 0.25, which seeks to 900000 ms
                                // for a 3600000 ms duration.
                                detectTapGestures { offset ->
                                    val frac = (offset.x / size.width).coerceIn(0f, 1f)
                                    engine.seekTo((frac * ps.durationMs).toLong())
                                }
                            }
                            .padding(horizontal = 10.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The three bars are stacked in the order track, buffered, played, so the
                        // played bar is drawn on top.
                        Box(Modifier.fillMaxWidth().height(3.dp).background(Color(0x59FFFFFF)))
                        // The zero check avoids dividing by zero; the result is clamped to 0..1 so
                        // that fillMaxWidth gets a valid fraction.
                        val buffer = if (ps.durationMs > 0) {
                            (ps.bufferedMs.toFloat() / ps.durationMs).coerceIn(0f, 1f)
                        } else 0f
                        Box(Modifier.fillMaxWidth(buffer).height(3.dp).background(Color(0x8CFFFFFF)))
                        // Example: a position of 30000 ms out of 120000 ms draws the played bar
                        // across a quarter of the width.
                        val progress = if (ps.durationMs > 0) {
                            (ps.positionMs.toFloat() / ps.durationMs).coerceIn(0f, 1f)
                        } else 0f
                        Box(Modifier.fillMaxWidth(progress).height(3.dp).background(NasaColors.accent))
                    }
                }
                // The time readout sits on the left, and the weighted spacer pushes the buttons to
                // the right edge.
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Uses the same condition as the seek bar, so live streams and streams without
                    // a known duration show no time.
                    if (!isLive && ps.durationMs > 0L) {
                        Text(
                            "${fmtClock(ps.positionMs)} / ${fmtClock(ps.durationMs)}",
                            color = Color.White,
                            fontSize = 11.sp,
                            maxLines = 1,
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    // The glyph shows the action a press will take: pause while playing, play
                    // otherwise.
                    TileButton(if (ps.isPlaying) "❚❚" else "▶") { engine.togglePlayPause() }
                    // Clearing the request removes the floating window, just as closing it does.
                    TileButton("✕") { DesktopFloating.request = null }
                }
            }
        }
    }
}

/** A small round transport button. */
@Composable
private fun TileButton(glyph: String, onClick: () -> Unit) {
    // A 30 dp circle with a faint white fill. Indication is null, so a press shows no ripple.
    Box(
        Modifier
            .size(30.dp)
            .background(Color(0x33FFFFFF), CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(glyph, color = Color.White, fontSize = 12.sp, maxLines = 1)
    }
}

/**
 * Formats a millisecond count as a clock, dropping partial seconds, so 1999 ms shows as 0:01.
 */
internal fun fmtClock(ms: Long): String {
    val total = ms / 1000
    // Hours are not wrapped at 24, so 90000000 ms gives 25:00:00.
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    // The hour field is shown only when needed. For example, 3725000 ms gives "1:02:05" and 65000
    // ms gives "1:05".
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
