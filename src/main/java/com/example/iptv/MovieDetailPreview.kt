package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.example.iptv.state.AppState
import com.example.iptv.state.Screen
import com.example.iptv.theme.NasaColors
import com.example.iptv.theme.NasaTheme
import com.example.iptv.ui.LocalIsCompact
import com.example.iptv.ui.LocalIsShort
import com.example.iptv.ui.screens.MovieDetailScreen

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "Streameow — Movie Detail Preview",
        state = rememberWindowState(size = DpSize(440.dp, 780.dp)),
    ) {
        // This scope belongs to the window's composition, so coroutines started from it are
        // cancelled when the window closes.
        val scope = rememberCoroutineScope()
        // remember keeps one AppState across recompositions; without it each recomposition would
        // build a new state with a fresh FakeRepo.
        val state = remember { AppState(scope).apply { setRepository(FakeRepo()) } }

        NasaTheme {
            // Compact and non-short are fixed here, so the layout stays the same whatever size the
            // window is resized to.
            CompositionLocalProvider(
                LocalIsCompact provides true,
                LocalIsShort   provides false,
            ) {
                // The 440dp window is wider than the 420dp inner box, so 10dp of bg0 shows on each
                // side.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(NasaColors.bg0),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // Compact box to simulate portrait phone width
                    Box(
                        modifier = Modifier
                            .width(420.dp)
                            .fillMaxSize()
                            .clip(RoundedCornerShape(0.dp)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        MovieDetailScreen(
                            state      = state,
                            screen     = Screen.MovieDetail(sampleMovie, Screen.Movies),
                            modifier   = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }
}
