package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import com.example.iptv.domain.Movie
import com.example.iptv.domain.MovieDetails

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
 * durationSeconds is 180 * 60 = 10800, matching the "3h 0m" text.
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
 * Ids run 100..111, clear of sampleMovie's id 1; covers use picsum ids 130..141. rating5 cycles by
 * i % 3: about 3.6, 4.0, 4.4.
 */
val sampleRelated = relatedTitles.mapIndexed { i, t ->
    Movie(
        id = 100 + i, name = t,
        cover = "https://picsum.photos/id/${130 + i}/300/450",
        score = 7.5, rating5 = 3.6 + (i % 3) * 0.4,
        categoryId = "1", containerExtension = "mkv",
    )
}

// ── Preview: только тестовые данные ──────────────────────────────────────────

fun main() = application {
    // Held at application level, outside the Window content, then handed to Settings.
    val playerState = rememberPlayerState()
    Window(
        onCloseRequest = ::exitApplication,
        title = "MovieDetailScreen Preview",
        undecorated = true,
        state = rememberWindowState(size = DpSize(1480.dp, 832.dp)),
    ) {
        Stremio {
            // fav only flips on each toggle and the callback always reports true; watchlist
            // toggles change nothing.
            var fav by remember { mutableStateOf(false) }
            Box(Modifier.fillMaxSize().background(StremioColors.bg)) {
                // Children of a Box draw in order, so this blurred, rounded backdrop stays behind
                // Settings in the next Box.
                Box(
                    Modifier.fillMaxSize()
                        .shadow(12.dp, RoundedCornerShape(22.dp))
                        .clip(RoundedCornerShape(22.dp))
                        .fakeBlurBackground(24.dp),
                ) {
                    NativeBackdrop()
                }
                Box(Modifier.fillMaxSize()) {
                    // FakeRepo backs the screen: Movies pages list sampleRelated, and details
                    // reuse sampleDetails.
                    Settings(FakeRepo(), playerState, page = Page.Movies,
                        onToggleFavorite = { fav = !fav; true },
                        onToggleWatchlist = { true })
                }
            }
        }
    }
}
