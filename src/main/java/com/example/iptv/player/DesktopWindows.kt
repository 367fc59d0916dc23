package com.example.iptv.player

import com.sun.jna.Native
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef.HWND
import com.sun.jna.platform.win32.WinUser.GWL_STYLE
import com.sun.jna.platform.win32.WinUser.SWP_FRAMECHANGED
import com.sun.jna.platform.win32.WinUser.SWP_NOMOVE
import com.sun.jna.platform.win32.WinUser.SWP_NOSIZE
import com.sun.jna.platform.win32.WinUser.SWP_NOZORDER
import com.sun.jna.platform.win32.WinUser.WS_CAPTION
import com.sun.jna.platform.win32.WinUser.WS_THICKFRAME
import com.sun.jna.win32.StdCallLibrary
import java.awt.Frame
import java.awt.Rectangle
import java.awt.Window

private val onWindows = System.getProperty("os.name").startsWith("Windows")
private fun hwnd(w: Window) = HWND(Native.getComponentPointer(w))

private interface Affinity : StdCallLibrary {
    fun SetWindowDisplayAffinity(hWnd: HWND, affinity: Int): Boolean
}

/** Windows: keeps the window's content out of screen captures. */
object DesktopCaptureShield {
    private val user32 by lazy { Native.load("user32", Affinity::class.java) }

    fun protect(window: Window, strict: Boolean = false) {
        // WDA_EXCLUDEFROMCAPTURE needs Windows 10 2004; WDA_MONITOR otherwise
        if (!set(window, if (strict) 0x11 else 1) && strict) set(window, 1)
    }

    fun release(window: Window) { set(window, 0) }

    private fun set(w: Window, a: Int) = onWindows && w.isDisplayable && runCatching { user32.SetWindowDisplayAffinity(hwnd(w), a) }.getOrDefault(false)
}

object DesktopFloatingLevel {
    fun keepAboveOtherApps(window: Window) { window.isAlwaysOnTop = true }
    fun release(window: Frame) { window.isAlwaysOnTop = false }
}

/** Windows: fullscreen as a captionless window covering its screen. */
object WindowsBorderlessFullscreen {
    private class Saved(val style: Int, val bounds: Rectangle, val state: Int)
    private val saved = HashMap<Window, Saved>()

    private fun apply(h: HWND, style: Int) {
        User32.INSTANCE.SetWindowLong(h, GWL_STYLE, style)
        User32.INSTANCE.SetWindowPos(h, null, 0, 0, 0, 0, SWP_FRAMECHANGED or SWP_NOMOVE or SWP_NOSIZE or SWP_NOZORDER)
    }

    fun enter(window: Window): Boolean {
        if (!onWindows || !window.isDisplayable) return false
        return runCatching {
            val h = hwnd(window)
            val style = User32.INSTANCE.GetWindowLong(h, GWL_STYLE)
            val frame = window as? Frame
            if (window !in saved) saved[window] = Saved(style, window.bounds, frame?.extendedState ?: 0)
            frame?.extendedState = Frame.NORMAL
            apply(h, style and (WS_CAPTION or WS_THICKFRAME).inv())
            window.bounds = window.graphicsConfiguration.bounds
            true
        }.getOrDefault(false)
    }

    fun exit(window: Window) {
        val s = saved.remove(window) ?: return
        runCatching {
            apply(hwnd(window), s.style)
            window.bounds = s.bounds
            (window as? Frame)?.extendedState = s.state
        }
    }
}
