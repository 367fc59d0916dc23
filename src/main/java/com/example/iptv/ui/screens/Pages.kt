/*
 * Compose pages for browsing a signed-in provider: live channels with a now/next line, a channel's
 * full guide, poster grids for movies and series, and a series' seasons and episodes. Every page
 * reads state.repository and draws nothing while it is null. Navigation works by assigning
 * state.screen a Screen value that carries its own back target, so Back always restores the page
 * that opened it. Each load is keyed on state.generation as well as on what it shows, so bumping
 * the generation reloads every visible list and guide.
 */
package com.example.iptv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptv.AppLoader
import com.example.iptv.domain.Category
import com.example.iptv.domain.Channel
import com.example.iptv.state.AppState
import com.example.iptv.state.Screen
import com.example.iptv.theme.NasaColors
import com.example.iptv.ui.LocalIsCompact
import com.example.iptv.ui.components.FeaturedSlide
import com.example.iptv.ui.components.FeaturedSlider
import com.example.iptv.ui.components.GenreChip
import com.example.iptv.ui.components.PosterCard
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** [content] with what [load] gives: [AppLoader] meanwhile, the error where it fails; loads again when [keys] change. */
@Composable
fun <T> Loaded(vararg keys: Any?, load: suspend () -> T, content: @Composable (T) -> Unit) {
    // Passing the keys to produceState cancels the running producer and starts a new one whenever
    // any key changes.
    val result by produceState<Result<T>?>(null, *keys) {
        // Clearing the value first brings the loader back during a reload, instead of leaving the
        // previous key's content on screen until the new load ends.
        value = null
        // A thrown exception becomes a failed Result here rather than escaping the composition.
        value = runCatching { load() }
    }
    // A success goes to content and a failure shows its message, or "Couldn't load" when it has
    // none; only a null result, meaning still loading, falls through to the loader.
    result?.fold({ content(it) }, { Text(it.message ?: "Couldn't load", color = NasaColors.error, modifier = Modifier.padding(24.dp)) })
        ?: AppLoader("Loading…")
}

@Composable
fun BackBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onBack) { Text("← Back") }
        Text(title, color = NasaColors.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/** "All" and the provider's categories; a choice changes [selected]. */
@Composable
private fun CategoryChips(state: AppState, load: suspend () -> List<Category>, selected: String?, onSelect: (String?) -> Unit) {
    // The list starts empty and reloads only when the generation changes; a failed load leaves it
    // empty, so just the "All" chip shows.
    val cats by produceState(emptyList<Category>(), state.generation) { value = runCatching { load() }.getOrDefault(emptyList()) }
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Null stands for no category, and the pages pass it to the repository as it is.
        GenreChip("All", selected == null) { onSelect(null) }
        cats.forEach { c -> GenreChip(c.name, selected == c.id) { onSelect(c.id) } }
    }
}

/**
 * The formatter is immutable, so one shared instance serves every row; times show as 24-hour clock
 * values in the device's zone.
 */
private val hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
/**
 * Takes seconds since the epoch, not milliseconds.
 */
private fun clock(unixSec: Long) = hhmm.format(Instant.ofEpochSecond(unixSec))

@Composable
fun LivePage(state: AppState) {
    val repo = state.repository ?: return
    // Held only with remember, so the choice goes back to "All" when this page leaves the
    // composition.
    var category by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("Live TV", color = NasaColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        CategoryChips(state, repo::liveCategories, category) { category = it }
        // The load lambda captures this composition's category; because category is also a key,
        // every chip change restarts it with the new value.
        Loaded(category, state.generation, load = { repo.liveStreams(category) }) { channels ->
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) { items(channels) { ChannelRow(state, it) } }
        }
    }
}

@Composable
private fun ChannelRow(state: AppState, ch: Channel) {
    val repo = state.repository ?: return
    // Each row asks for just two entries for its own channel; keying on streamId makes a row that
    // is reused for another channel load that channel's guide.
    val epg by produceState(emptyList(), ch.streamId, state.generation) {
        value = runCatching { repo.shortEpg(ch.streamId, 2) }.getOrDefault(emptyList())
    }
    Row(Modifier.fillMaxWidth().background(NasaColors.bg1, RoundedCornerShape(10.dp)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(Modifier.weight(1f)) {
            Text(ch.name, color = NasaColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The label comes from the index alone: the first entry reads "Now" and any later one
            // "Next".
            epg.forEachIndexed { i, e ->
                Text("${if (i == 0) "Now" else "Next"} ${clock(e.startUnixSec)}  ${e.title}", color = NasaColors.textDim, fontSize = 13.sp)
            }
        }
        // Screen.Live is the guide's back target, so Back from the guide returns to this list.
        OutlinedButton({ state.screen = Screen.Guide(ch, Screen.Live) }) { Text("Guide") }
        // Passing recordUrl is what makes the player offer a Record button for live playback.
        Button({ state.screen = Screen.Playing(ch.name, repo.liveUrl(ch), Screen.Live, repo.recordUrl(ch)) }) { Text("▶ Play") }
    }
}

/** The channel's guide; an ended programme on an archived channel plays as catch-up. */
@Composable
fun GuideScreen(state: AppState, screen: Screen.Guide) {
    val repo = state.repository ?: return
    val ch = screen.channel
    Column(Modifier.fillMaxSize()) {
        BackBar("${ch.name} — Guide") { state.screen = screen.back }
        Loaded(ch.streamId, state.generation, load = { repo.fullEpg(ch.streamId) }) { entries ->
            val now = System.currentTimeMillis() / 1000
            LazyColumn(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(entries) { e ->
                    Row(Modifier.fillMaxWidth().background(NasaColors.bg1, RoundedCornerShape(8.dp)).padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text("${clock(e.startUnixSec)}–${clock(e.endUnixSec)}", color = NasaColors.textDim, fontSize = 13.sp, modifier = Modifier.width(110.dp))
                        Column(Modifier.weight(1f)) {
                            Text(e.title, color = NasaColors.text, fontSize = 15.sp)
                            if (e.description.isNotBlank()) Text(e.description, color = NasaColors.textDim, fontSize = 12.sp, maxLines = 2)
                        }
                        when {
                            // The window is half-open: a programme whose end equals now already
                            // counts as ended and falls to the next case.
                            e.startUnixSec <= now && now < e.endUnixSec -> Button({
                                state.screen = Screen.Playing(ch.name, repo.liveUrl(ch), screen, repo.recordUrl(ch))
                            }) { Text("▶ Live") }
                            // The when has no else, so future programmes, and ended ones on a
                            // channel without archive, get no button.
                            e.endUnixSec <= now && ch.hasArchive -> OutlinedButton({
                                // Whole minutes by integer division: a start of 1000 and an end of
                                // 2800 give 1800 s, so 30; a 100 s programme gives 1.
                                val url = repo.timeshiftUrl(ch, e.startUnixSec, ((e.endUnixSec - e.startUnixSec) / 60).toInt())
                                // No recordUrl is passed, so catch-up playback offers no Record
                                // button.
                                state.screen = Screen.Playing("${ch.name} — ${e.title}", url, screen)
                            }) { Text("▶ Catch-up") }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A movie or a series reduced to what the poster grid needs; open carries the navigation for that
 * item.
 */
private class Tile(val name: String, val cover: String?, val rating: Double?, val open: () -> Unit)

/** A page of posters: the first three as featured slides, the category chips, the grid. */
@Composable
private fun PosterPage(state: AppState, title: String, categories: suspend () -> List<Category>, load: suspend (String?) -> List<Tile>) {
    var category by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text(title, color = NasaColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp))
        CategoryChips(state, categories, category) { category = it }
        Loaded(category, state.generation, load = { load(category) }) { tiles ->
            LazyVerticalGrid(GridCells.Adaptive(if (LocalIsCompact.current) 120.dp else 150.dp), contentPadding = PaddingValues(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // One item spanning every column puts the slider above the grid inside the same
                // scrolling list.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // Fewer than three tiles give fewer slides. A missing rating prints as 0.0,
                    // and the number follows the default locale, so a rating of 3.9 on the Movies
                    // page reads "★ 3.9  ·  Movies".
                    FeaturedSlider(tiles.take(3).map { FeaturedSlide(it.name, it.cover, "★ %.1f  ·  $title".format(it.rating ?: 0.0), "★ FEATURED", it.open) })
                }
                // The featured tiles also appear here, so each of those titles is shown twice.
                items(tiles) { PosterCard(it.name, it.rating, it.cover, it.open, Modifier.fillMaxWidth()) }
            }
        }
    }
}

@Composable
fun MoviesPage(state: AppState) {
    val repo = state.repository ?: return
    // Each movie's detail screen gets Screen.Movies as its back target.
    PosterPage(state, "Movies", repo::vodCategories) { c ->
        repo.movies(c).map { m -> Tile(m.name, m.cover, m.rating5, { state.screen = Screen.MovieDetail(m, Screen.Movies) }) }
    }
}

@Composable
fun SeriesPage(state: AppState) {
    val repo = state.repository ?: return
    PosterPage(state, "Series", repo::seriesCategories) { c ->
        repo.series(c).map { s -> Tile(s.name, s.cover, s.rating5, { state.screen = Screen.SeriesDetail(s, Screen.Series) }) }
    }
}

/** A series' seasons, one at a time, with its episodes to play. */
@Composable
fun SeriesDetailScreen(state: AppState, screen: Screen.SeriesDetail) {
    val repo = state.repository ?: return
    val series = screen.series
    Column(Modifier.fillMaxSize()) {
        BackBar(series.name) { state.screen = screen.back }
        Loaded(series.id, state.generation, load = { repo.seriesDetails(series.id) }) { d ->
            var season by remember(d) { mutableStateOf(d.seasons.keys.firstOrNull()) }
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text(series.plot, color = NasaColors.text, fontSize = 14.sp)
                Text("Cast: ${d.cast}   ·   ${d.genre}", color = NasaColors.textDim, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips follow the key order of the seasons map.
                    d.seasons.keys.forEach { n -> GenreChip("Season $n", n == season) { season = n } }
                }
                LazyColumn(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // orEmpty turns a null selection, or a season missing from the map, into an
                    // empty list.
                    items(d.seasons[season].orEmpty()) { ep ->
                        Row(Modifier.fillMaxWidth().background(NasaColors.bg1, RoundedCornerShape(8.dp)).padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("E${ep.episodeNum}  ${ep.title}", color = NasaColors.text, fontSize = 15.sp)
                                Text(ep.plot, color = NasaColors.textDim, fontSize = 12.sp, maxLines = 2)
                            }
                            // This detail screen is the back target, so leaving the player returns
                            // to the same series.
                            Button({ state.screen = Screen.Playing("${series.name} — ${ep.title}", repo.episodeUrl(ep), screen) }) { Text("▶ Play") }
                        }
                    }
                }
            }
        }
    }
}
