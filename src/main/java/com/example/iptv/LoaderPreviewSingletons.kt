/*
 * Holds the loader preview's composable lambdas as singletons, nested so that the application
 * content opens a 540×560 dp window whose content wraps AccessLoading in NasaTheme.
 */
package com.example.iptv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import com.example.iptv.theme.NasaTheme
import com.example.iptv.ui.screens.AccessLoading

internal object LoaderPreviewSingletons {
    val loaderContent: @Composable () -> Unit = {
        AccessLoading()
    }

    val windowContent: @Composable FrameWindowScope.() -> Unit = {
        NasaTheme(loaderContent)
    }

    /**
     * remember(this) keeps one close callback per application scope across recompositions, so
     * Window is not handed a new function reference on each pass.
     */
    val applicationContent: @Composable ApplicationScope.() -> Unit = {
        Window(
            onCloseRequest = remember(this) { this::exitApplication },
            state = rememberWindowState(size = DpSize(540.dp, 560.dp)),
            title = "Streameow — Cat Loader Preview",
            content = windowContent,
        )
    }
}
