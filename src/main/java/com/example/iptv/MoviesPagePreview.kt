/*
 * Opens one undecorated window that shows the Movies browse page over a blurred, rounded backdrop.
 * The page is fed by FakeRepo rather than a provider account. The Player is created at application
 * scope and handed into Settings, so it outlives the window content.
 */
package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

// ── Preview: только тестовые данные ──────────────────────────────────────────

fun main() = application {
    // Held at application level, outside the Window content, then handed to Settings.
    val playerState = rememberPlayerState()
    // Undecorated, so the rounded backdrop is the window's only visible frame, at 1480×832 dp.
    Window(
        onCloseRequest = ::exitApplication,
        title = "MovieDetailScreen Preview",
        undecorated = true,
        state = rememberWindowState(size = DpSize(1480.dp, 832.dp)),
    ) {
        // Stremio only applies the app theme; the shell's colours come from StremioColors.
        Stremio {
            // fav only flips on each toggle and the callback always reports true; watchlist
            // toggles change nothing.
            var fav by remember { mutableStateOf(false) }
            Box(Modifier.fillMaxSize().background(StremioColors.bg)) {
                // Children of a Box draw in order, so this blurred, rounded backdrop stays behind
                // Settings in the next Box.
                Box(
                    Modifier.fillMaxSize()
                        .shadow(12.dp, RoundedCornerShape(22.dp))
                        .clip(RoundedCornerShape(22.dp))
                        .fakeBlurBackground(24.dp),
                ) {
                    NativeBackdrop()
                }
                // No AppState is passed, so Settings makes one from this repository and starts it
                // on the Movies screen.
                Box(Modifier.fillMaxSize()) {
                    // FakeRepo backs the screen: Movies pages list sampleRelated, and details
                    // reuse sampleDetails.
                    Settings(FakeRepo(), playerState, page = Page.Movies,
                        onToggleFavorite = { fav = !fav; true },
                        onToggleWatchlist = { true })
                }
            }
        }
    }
}
