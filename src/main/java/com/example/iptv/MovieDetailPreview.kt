/*
 * Opens a standalone desktop Compose window that shows only the movie detail screen, filled with
 * sample data. main builds an AppState tied to the window's coroutine scope and gives it FakeRepo.
 * It then wraps the screen in NasaTheme and fixed layout flags and places it in a 420 dp column.
 * sampleMovie feeds the screen's route, while sampleDetails and sampleRelated build a matching
 * details object for the same film and a list of twelve related titles.
 */
package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.example.iptv.domain.Movie
import com.example.iptv.domain.MovieDetails
import com.example.iptv.state.AppState
import com.example.iptv.state.Screen
import com.example.iptv.theme.NasaColors
import com.example.iptv.theme.NasaTheme
import com.example.iptv.ui.LocalIsCompact
import com.example.iptv.ui.LocalIsShort
import com.example.iptv.ui.screens.MovieDetailScreen

/**
 * application keeps the process running until exitApplication is called from the window's close
 * request.
 */
fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "Streameow — Movie Detail Preview",
        state = rememberWindowState(size = DpSize(440.dp, 780.dp)),
    ) {
        // The scope belongs to the window's composition, so coroutines AppState launches on it are
        // cancelled when the window leaves composition.
        val scope = rememberCoroutineScope()
        // remember keeps one AppState across recompositions; without it each recomposition would
        // build a fresh state and repository. apply sets the repository once, before the screen
        // first reads the state.
        val state = remember { AppState(scope).apply { setRepository(FakeRepo()) } }

        NasaTheme {
            // Fixes the flags the screen reads through these locals to compact and not short,
            // whatever the actual window size is.
            CompositionLocalProvider(
                LocalIsCompact provides true,
                LocalIsShort   provides false,
            ) {
                // The outer box paints the background and centres the inner box at the top; in the
                // 440 dp window the 420 dp inner box leaves 10 dp on each side.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(NasaColors.bg0),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // Compact box to simulate portrait phone width
                    Box(
                        modifier = Modifier
                            .width(420.dp)
                            .fillMaxSize()
                            .clip(RoundedCornerShape(0.dp)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The route pairs sampleMovie with Screen.Movies as its second argument.
                        MovieDetailScreen(
                            state      = state,
                            screen     = Screen.MovieDetail(sampleMovie, Screen.Movies),
                            modifier   = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }
}

// ── доменные данные (настоящие классы, не моки) ──────────────────────────────

val sampleMovie = Movie(
    id = 1,
    name = "Oppenheimer",
    cover = "https://picsum.photos/id/1011/300/450",
    score = 8.3,
    rating5 = 4.2,
    categoryId = "1",
    containerExtension = "mkv",
)

/**
 * durationSeconds is 180 × 60 = 10800, which agrees with the "3h 0m" duration text.
 */
val sampleDetails = MovieDetails(
    movie = sampleMovie,
    plot = "During World War II, Lt. Gen. Leslie Groves Jr. appoints physicist J. Robert Oppenheimer to work on the top-secret Manhattan Project. Oppenheimer and a team of scientists spend years developing and designing the atomic bomb — work that culminates in the Trinity test and changes the course of history forever.",
    cast = "Cillian Murphy, Emily Blunt, Matt Damon, Robert Downey Jr., Florence Pugh",
    director = "Christopher Nolan",
    genre = "Drama, History, Thriller",
    releaseDate = "2023",
    duration = "3h 0m",
    durationSeconds = 180 * 60,
    youtubeTrailer = "uYPbbksJxIg",
    backdropUrls = listOf("https://picsum.photos/id/1043/1280/720"),
    tmdbId = "872585",
)

// ── «похожие фильмы» для грида ───────────────────────────────────────────────

private val relatedTitles = listOf(
    "Joker", "Dune: Part Two", "Interstellar", "The Batman",
    "Tenet", "Sicario", "Blade Runner 2049", "Arrival",
    "Gladiator", "Heat", "Prisoners", "Inception",
)
/**
 * Index i gives ids 100 to 111 and cover ids 130 to 141. rating5 cycles through 3.6, 4.0 and 4.4
 * as i % 3 goes 0, 1, 2; for example, i = 4 gives 3.6 + 1 × 0.4 = 4.0.
 */
val sampleRelated = relatedTitles.mapIndexed { i, t ->
    Movie(
        id = 100 + i, name = t,
        cover = "https://picsum.photos/id/${130 + i}/300/450",
        score = 7.5, rating5 = 3.6 + (i % 3) * 0.4,
        categoryId = "1", containerExtension = "mkv",
    )
}
