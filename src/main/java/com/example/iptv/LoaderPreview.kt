/*
 * Opens a standalone desktop window that shows AppLoader with a loading message.
 */
package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

/** Десктоп-превью лоадера. */
fun main() = application {
    // The window has no frame and is transparent, so only the content drawn inside it shows.
    Window(
        onCloseRequest = ::exitApplication,
        title = "Fluent loader",
        undecorated = true,
        transparent = true,
        state = rememberWindowState(
            size = DpSize(480.dp, 320.dp),
        ),
    ) {
        // Fills the transparent window with an opaque dark backdrop behind the loader.
        Box(Modifier.background(Color(0xFF0E0E10)).fillMaxSize()) {
            AppLoader(message = "Загружаем…")
        }
    }
}
