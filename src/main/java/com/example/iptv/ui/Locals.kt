package com.example.iptv.ui

import androidx.compose.runtime.staticCompositionLocalOf

/** True where the window is narrow: layouts stack and grids get fewer columns. */
val LocalIsCompact = staticCompositionLocalOf { false }

/** True where the window is low: headers and sliders shrink. */
val LocalIsShort = staticCompositionLocalOf { false }
