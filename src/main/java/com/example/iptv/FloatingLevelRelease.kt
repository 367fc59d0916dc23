/*
 * Releases a window's desktop floating level when disposed. disposeFloatingLevel builds the scope
 * through scopeOf and runs the release straight away instead of deferring it.
 */
package com.example.iptv

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope
import com.example.iptv.player.DesktopFloatingLevel

private class FloatingLevelRelease(private val windowScope: FrameWindowScope) : DisposableEffectResult {
    override fun dispose() {
        DesktopFloatingLevel.release(windowScope.window)
    }
}

internal fun disposeFloatingLevel(window: ComposeWindow) = FloatingLevelRelease(scopeOf(window)).dispose()
