package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.application

/** Десктоп-превью лоадера. */
fun main() = application {
    // Undecorated and transparent, so only the Box's dark fill at 480×320 dp frames the loader.
    androidx.compose.ui.window.Window(
        onCloseRequest = ::exitApplication,
        title = "Fluent loader",
        undecorated = true,
        transparent = true,
        state = androidx.compose.ui.window.rememberWindowState(
            size = androidx.compose.ui.unit.DpSize(480.dp, 320.dp),
        ),
    ) {
        // Without this fill the transparent window would show whatever lies behind it.
        Box(Modifier.background(androidx.compose.ui.graphics.Color(0xFF0E0E10)).fillMaxSize()) {
            AppLoader(message = "Загружаем…")
        }
    }
}
