/*
 * Releases the desktop capture shield for the scope's window when disposed, exactly as
 * CaptureShieldRelease does.
 */
package com.example.iptv

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope
import com.example.iptv.player.DesktopCaptureShield

private class CaptureShieldReleaseAlt(private val windowScope: FrameWindowScope) : DisposableEffectResult {
    override fun dispose() {
        DesktopCaptureShield.release(windowScope.window)
    }
}
