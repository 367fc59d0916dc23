/*
 * Clears DesktopNotifier.send when disposed. disposeTray creates the reset and runs it at once,
 * which leaves send null.
 */
package com.example.iptv

import androidx.compose.runtime.DisposableEffectResult
import com.example.iptv.data.DesktopNotifier

private class NotifierSendReset: DisposableEffectResult {
    override fun dispose() {
        DesktopNotifier.send = null
    }
}

/** Unhooks the tray from [DesktopNotifier]. */
internal fun disposeTray() = NotifierSendReset().dispose()
