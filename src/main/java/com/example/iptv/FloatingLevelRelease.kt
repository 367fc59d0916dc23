package com.example.iptv

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope
import com.example.iptv.player.DesktopFloatingLevel
import java.awt.Frame

private class FloatingLevelRelease(private val windowScope: FrameWindowScope) : DisposableEffectResult {
    override fun dispose() {
        val frameWindowScope = windowScope
        // release takes a Frame; the cast throws if the scope's window is not one.
        DesktopFloatingLevel.release(frameWindowScope.window as Frame)
    }
}

internal fun disposeFloatingLevel(window: ComposeWindow) = FloatingLevelRelease(scopeOf(window)).dispose()
