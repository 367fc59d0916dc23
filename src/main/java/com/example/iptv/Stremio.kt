/*
 * Gives the preview shell its look: a colour set, a theme wrapper, a gradient backdrop and a
 * blur-and-dim modifier. Together they imitate a translucent window over the desktop.
 */
package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.example.iptv.theme.NasaTheme

/** The colours of the frameless preview shell. */
object StremioColors {
    /**
     * The base colour; the backdrop gradient passes through it between the two glows.
     */
    val bg = Color(0xFF0B0A12)
    val glowA = Color(0xFF3B2A7A)
    val glowB = Color(0xFF1B5E52)
}

/** The frameless shell's look: the app theme over its own background. */
@Composable
fun Stremio(content: @Composable () -> Unit) = NasaTheme(content)

/** Stands in for the desktop behind a translucent window: two soft colour glows. */
@Composable
fun NativeBackdrop() {
    // With no start or end given, the gradient runs from the top-left corner to the bottom-right,
    // from glowA through the base to glowB.
    Box(Modifier.fillMaxSize().background(Brush.linearGradient(listOf(StremioColors.glowA, StremioColors.bg, StremioColors.glowB))))
}

/** Blurs what is drawn inside by [radius] and dims it, as a frosted pane would. */
fun Modifier.fakeBlurBackground(radius: Dp): Modifier = blur(radius).background(Color(0x40000000))
