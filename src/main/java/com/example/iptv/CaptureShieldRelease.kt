/*
 * Releases the desktop capture shield of a window as a disposable effect result.
 * disposeCaptureShield wraps a ComposeWindow with scopeOf and runs the release immediately.
 */
package com.example.iptv

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope
import com.example.iptv.player.DesktopCaptureShield

private class CaptureShieldRelease(private val windowScope: FrameWindowScope) : DisposableEffectResult {
    override fun dispose() {
        DesktopCaptureShield.release(windowScope.window)
    }
}

/** The scope of a window, for the releases that take one. */
internal fun scopeOf(window: ComposeWindow): FrameWindowScope = object : FrameWindowScope {
    override val window = window
}

/**
 * Calls dispose directly, so the shield is released at call time rather than when a composition
 * leaves.
 */
internal fun disposeCaptureShield(window: ComposeWindow) = CaptureShieldRelease(scopeOf(window)).dispose()
