/*
 * Wraps leaving Windows borderless fullscreen in a disposable effect result. disposeFloating
 * builds one for a given window through scopeOf and calls its dispose right away, so the exit runs
 * during the call itself.
 */
package com.example.iptv

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope
import com.example.iptv.player.WindowsBorderlessFullscreen

private class BorderlessExitDisposable(
    private val effectScope: DisposableEffectScope,
    private val windowScope: FrameWindowScope
) : DisposableEffectResult {
    // Leaving borderless fullscreen may fail; errors are ignored on dispose.
    override fun dispose() {
        // The effect scope serves only as the receiver of runCatching, and the Result it returns
        // is dropped, so dispose always returns normally.
        effectScope.runCatching {
            WindowsBorderlessFullscreen.exit(windowScope.window)
        }
    }
}

internal fun DisposableEffectScope.disposeFloating(window: ComposeWindow) =
    BorderlessExitDisposable(this, scopeOf(window)).dispose()
