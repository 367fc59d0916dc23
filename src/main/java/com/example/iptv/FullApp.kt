package com.example.iptv

import androidx.compose.ui.window.application

/** The full main window: tray, icon variants, fullscreen, capture shield and the pop-out tile. */
fun main() = application { ComposableSingletons.MainKt.applicationContent(this) }
