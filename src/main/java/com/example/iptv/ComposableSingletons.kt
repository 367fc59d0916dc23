package com.example.iptv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Notification
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.rememberTrayState
import androidx.compose.ui.window.rememberWindowState
import com.example.iptv.data.DesktopNotifier
import com.example.iptv.data.PersistenceStore
import com.example.iptv.player.DesktopCaptureShield
import com.example.iptv.player.DesktopFloating
import com.example.iptv.player.DesktopFloatingLevel
import com.example.iptv.player.DesktopWindowControl
import com.example.iptv.player.FloatingPlayback
import com.example.iptv.player.FloatingWindowLifecycle
import com.example.iptv.player.WindowsBorderlessFullscreen
import com.example.iptv.state.AppIconHook
import java.awt.Dimension
import java.awt.Taskbar

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletons {
  internal object MainKt {
    internal val applicationContent: @Composable (ApplicationScope) -> Unit =
      { applicationScope: ApplicationScope ->
        // Desktop main window, 1280x800 by default; the user can resize freely.
        val windowState =
          rememberWindowState(
            size = DpSize(width = 1280.dp, height = 800.dp),
          )

        // ── Fullscreen ──────────────────────────────────────────────────
        // Fullscreen is a single state (DesktopWindowControl.fullscreen).
        //
        //   • Windows — borderless fullscreen via [WindowsBorderlessFullscreen],
        //       applied inside the main window below; if entering fails the
        //       window is maximised instead.
        //   • Other OSes — Compose's windowState.placement = Fullscreen.
        val wantFullscreen = DesktopWindowControl.fullscreen
        val isWindows =
          remember {
            (System.getProperty("os.name") ?: "")
              .startsWith("Windows", ignoreCase = true)
          }

        // Drive WindowState.placement from the state on non-Windows platforms.
        LaunchedEffect(wantFullscreen, isWindows) {
          // Together with the reverse sync below this never loops: writing the placement mirrors
          // back the same fullscreen value, so neither effect's key changes again.
          if (!isWindows) {
            windowState.placement =
              if (wantFullscreen) WindowPlacement.Fullscreen else WindowPlacement.Floating
          }
        }

        // Reverse sync: on non-Windows, if the window's placement changes by other
        // means (e.g. the OS fullscreen control), mirror it into
        // DesktopWindowControl.fullscreen. On Windows this is a no-op.
        LaunchedEffect(windowState.placement, isWindows) {
          // On Windows the placement is only ever Floating or Maximized, never Fullscreen, so
          // mirroring it there would clear the fullscreen flag as soon as it was set.
          if (!isWindows) {
            DesktopWindowControl.fullscreen = windowState.placement == WindowPlacement.Fullscreen
          }
        }

        // The active paw icon key is compose state, loaded from the persisted
        // appIconKey (default "lime"); changing it swaps the window / tray /
        // taskbar icon together.
        var appIconKey by remember {
          // A failed load or a null stored key both fall back to "lime".
          mutableStateOf(appIconKey())
        }
        val appIconPainter = remember(appIconKey) { pawIconPainter(appIconKey) }
        val trayState = rememberTrayState()
        applicationScope.Tray(
          icon = appIconPainter,
          state = trayState,
          tooltip = "Streameow",
        )
        // Route DesktopNotifier messages to tray notifications; failures are ignored.
        DisposableEffect(Unit) {
          fun notifyTray(
            title: String,
            body: String,
          ) {
            runCatching {
              trayState.sendNotification(Notification(title, body, Notification.Type.Info))
            }
          }

          // Each time this effect enters composition it replaces the notifier's sender with this
          // tray; disposal tears down the tray hook.
          DesktopNotifier.send = ::notifyTray
          onDispose {
            disposeTray()
          }
        }

        // Push the selected mark into the AWT Taskbar icon as well.
        // Best-effort: missing Taskbar support or any failure is ignored.
        LaunchedEffect(appIconKey) {
          runCatching {
            if (Taskbar.isTaskbarSupported()) {
              // With Density(1f), 1 dp equals 1 px, so the painter fills the whole 256x256 bitmap.
              val iconSize = 256
              val bitmap = ImageBitmap(iconSize, iconSize)
              CanvasDrawScope().draw(
                Density(1f),
                LayoutDirection.Ltr,
                Canvas(bitmap),
                Size(iconSize.toFloat(), iconSize.toFloat()),
              ) { with(pawIconPainter(appIconKey)) { draw(size) } }
              Taskbar.getTaskbar().iconImage = bitmap.toAwtImage()
            }
          }
        }

        Window(
          onCloseRequest = applicationScope::exitApplication,
          title = "Streameow",
          state = windowState,
          icon = appIconPainter,
        ) {
          // Minimum usable window size.
          window.minimumSize =
            Dimension(
              1024,
              640,
            )

          // Capture protection for the main window (DesktopCaptureShield).
          // Keyed on the window so the shield is applied once per AWT window and released when
          // that window leaves composition.
          DisposableEffect(window) {
            DesktopCaptureShield.protect(window)
            onDispose {
              disposeCaptureShield(window)
            }
          }

          if (isWindows) {
            // Applies the fullscreen state to the real window via borderless
            // fullscreen, falling back to a maximised window if it can't enter.
            LaunchedEffect(wantFullscreen) {
              // A failure here keeps whatever placement was set before the exception.
              runCatching {
                if (wantFullscreen) {
                  // Placement is reset to Floating first so a Maximized fallback left by an
                  // earlier failed attempt is cleared before borderless mode is entered.
                  windowState.placement = WindowPlacement.Floating
                  if (!WindowsBorderlessFullscreen.enter(window)) {
                    windowState.placement = WindowPlacement.Maximized
                  }
                } else {
                  // Borderless mode is left first; the Floating placement that follows also undoes
                  // a Maximized fallback.
                  WindowsBorderlessFullscreen.exit(window)
                  windowState.placement = WindowPlacement.Floating
                }
              }
            }

            // Clean up on window close.
            DisposableEffect(Unit) {
              onDispose {
                // Only registered on Windows, so disposeFloating runs for the main window only
                // there.
                disposeFloating(window)
              }
            }
          }

          // Lets Settings change the app icon key, and persists the choice so
          // it survives restart.
          val iconHook =
            remember {
              // Created once per window, so currentKey is the key at creation; later changes reach
              // compose state through onKeyChange.
              AppIconHook(
                variantKeys = ICON_VARIANTS,
                currentKey = appIconKey,
                onKeyChange = { k ->
                  appIconKey = k
                  runCatching {
                    // The stored record is loaded and copied so that other persisted fields are
                    // kept; if saving fails, the icon still changes for this session.
                    val p = PersistenceStore()
                    p.save(
                      p.load().copy(appIconKey = k),
                    )
                  }
                },
              )
            }
          App(
            appIconHook = iconHook,
          )
        }

        // The player pop-out is a separate always-on-top tile window, open while
        // a floating request and a floating engine are both present.
        val activeFloating = DesktopFloating.request
        val engineNow = FloatingPlayback.engine
        if (activeFloating != null && engineNow != null) {
          // The tile's state lives inside this branch, so after the tile closes, a reopened tile
          // starts again at 380x230.
          val tileState =
            rememberWindowState(
              size = DpSize(width = 380.dp, height = 230.dp),
            )
          // Clearing the request makes the branch above false, which removes this window from
          // composition.
          Window(
            onCloseRequest = { DesktopFloating.request = null },
            state = tileState,
            visible = true,
            title = activeFloating.title,
            alwaysOnTop = true,
          ) {
            window.minimumSize =
              Dimension(
                240,
                150,
              )
            DisposableEffect(window) {
              // Strict capture shield for the tile window.
              DesktopCaptureShield.protect(window, strict = true)
              onDispose {
                disposeCaptureShield(window)
              }
            }

            // Keep the tile above other applications' windows.
            DisposableEffect(window) {
              DesktopFloatingLevel.keepAboveOtherApps(
                window = window,
              )
              onDispose {
                disposeFloatingLevel(window)
              }
            }
            // The engine is the one read when this branch was composed; a different
            // FloatingPlayback.engine is picked up only on recomposition.
            FloatingWindowLifecycle {
              FloatingTile(
                engine = engineNow,
                isLive = activeFloating.isLive,
                window = window,
              )
            }
          }
        }
      }
  }
}
