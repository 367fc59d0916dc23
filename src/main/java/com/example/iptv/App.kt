/*
 * Builds the desktop UI shell. AppEntry gives App an icon hook that writes the chosen key back to
 * the properties store. App shows sign-in until AppState holds a repository, then a side rail
 * beside the page area. The rail and the page area share one AppState and one Player, so picking a
 * page only changes state.screen, and the engine lives as long as App does. Settings chooses the
 * composable from state.screen, while SettingsPage takes its place once the rail's Settings item
 * has set the page to null.
 */
package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptv.data.IptvRepository
import com.example.iptv.data.PersistenceStore
import com.example.iptv.domain.Movie
import com.example.iptv.player.Player
import com.example.iptv.state.AppIconHook
import com.example.iptv.state.AppState
import com.example.iptv.state.Screen
import com.example.iptv.theme.NasaColors
import com.example.iptv.theme.NasaTheme
import com.example.iptv.ui.LocalIsCompact
import com.example.iptv.ui.LocalIsShort
import com.example.iptv.ui.screens.*

/** The browse pages that [Settings] opens on. */
enum class Page(val label: String, val screen: Screen) {
    // Each page carries the Screen that Settings switches to when the page is chosen.
    Live("Live TV", Screen.Live), Movies("Movies", Screen.Movies), Series("Series", Screen.Series)
}

/** The icon key kept by [PersistenceStore], "lime" when none is. */
fun appIconKey(): String = runCatching { PersistenceStore().load().appIconKey }.getOrNull() ?: "lime"

/** The app with an icon hook of its own that keeps the chosen key. */
@Composable
fun AppEntry() {
    // Remembered once, so the stored key is read only on first composition. The callback loads the
    // whole stored record before copying in the new key, which keeps the other saved fields. Any
    // failure to load or save is swallowed by runCatching.
    val hook = remember {
        AppIconHook(ICON_VARIANTS, appIconKey()) { k ->
            runCatching { PersistenceStore().let { it.save(it.load().copy(appIconKey = k)) } }
        }
    }
    App(hook)
}

/** The app: sign-in, then the pages with a rail to switch between them and to the settings. */
@Composable
fun App(appIconHook: AppIconHook) {
    NasaTheme {
        BoxWithConstraints(Modifier.fillMaxSize().background(NasaColors.bg0)) {
            // A window narrower than 900 dp counts as compact and one lower than 640 dp as short;
            // both are re-evaluated whenever the window is resized.
            CompositionLocalProvider(LocalIsCompact provides (maxWidth < 900.dp), LocalIsShort provides (maxHeight < 640.dp)) {
                val scope = rememberCoroutineScope()
                // Created once for the life of App, with restore called right after construction.
                val state = remember { AppState(scope, PersistenceStore()).apply { restore() } }
                val player = rememberPlayerState()
                val repo = state.repository
                // Keyed on the repository, so signing in or switching accounts starts again on
                // Live TV; null is a valid value standing for Settings.
                var page by remember(repo) { mutableStateOf<Page?>(Page.Live) }
                if (repo == null) SignInScreen(state)
                else Row(Modifier.fillMaxSize()) {
                    // The rail is hidden while a stream plays, giving the player the whole row.
                    if (state.screen !is Screen.Playing) {
                        // The items are the three pages plus a trailing null for Settings.
                        // Choosing Settings changes only page and leaves state.screen as it was.
                        Column(Modifier.width(130.dp).fillMaxHeight().background(NasaColors.bg1).padding(10.dp)) {
                            (Page.entries + null).forEach { p ->
                                Text(p?.label ?: "Settings", color = if (p == page) NasaColors.bg0 else NasaColors.text, fontSize = 14.sp,
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(8.dp))
                                        .background(if (p == page) NasaColors.accent else NasaColors.bg1)
                                        .clickable { page = p; p?.let { state.screen = it.screen } }.padding(10.dp))
                            }
                        }
                    }
                    // Copied to a local because a delegated property can't be smart-cast.
                    val current = page
                    if (current == null) SettingsPage(state, appIconHook)
                    else Settings(repo, player, current, state::toggleFavorite, state::toggleWatchlist, state)
                }
            }
        }
    }
}

/** One engine for the whole application, released when it leaves. */
@Composable
fun rememberPlayerState(): Player {
    val player = remember { Player() }
    // The engine is released only when this call leaves the composition.
    DisposableEffect(player) { onDispose { player.release() } }
    return player
}

/** The browse pages of [repo] from [page] on: lists, details and the player. */
@Composable
fun Settings(
    repo: IptvRepository,
    player: Player,
    page: Page,
    onToggleFavorite: (Movie) -> Boolean,
    onToggleWatchlist: (Movie) -> Boolean,
    state: AppState = rememberCoroutineScope().let { scope ->
        remember(repo) { AppState(scope).apply { setRepository(repo); screen = page.screen } }
    },
) {
    // Reassigned on every recomposition, so state always calls the latest callbacks.
    state.onToggleFavorite = onToggleFavorite
    state.onToggleWatchlist = onToggleWatchlist
    // Runs each time page changes. A Playing screen is never replaced here.
    LaunchedEffect(page) { if (state.screen !is Screen.Playing) state.screen = page.screen }
    Box(Modifier.fillMaxSize()) {
        // The when covers every Screen case. Guide, detail and player screens take their data from
        // s.
        when (val s = state.screen) {
            Screen.Live -> LivePage(state)
            Screen.Movies -> MoviesPage(state)
            Screen.Series -> SeriesPage(state)
            is Screen.Guide -> GuideScreen(state, s)
            is Screen.MovieDetail -> MovieDetailScreen(state, s, Modifier.fillMaxSize())
            is Screen.SeriesDetail -> SeriesDetailScreen(state, s)
            is Screen.Playing -> PlayerScreen(state, s, player)
        }
    }
}

/** A spinner with what is loading. */
@Composable
fun AppLoader(message: String) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = NasaColors.accent, strokeWidth = 3.dp, modifier = Modifier.size(40.dp))
        Text(message, color = NasaColors.textDim, fontSize = 14.sp, modifier = Modifier.padding(top = 14.dp))
    }
}
