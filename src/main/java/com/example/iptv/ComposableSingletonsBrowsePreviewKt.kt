/*
 * Renders a desktop preview of an all-movies browse screen, built from composable lambdas that
 * nest one inside the next. applicationContent opens a 440×780 dp window. That window's content
 * applies NasaTheme around compactAllMovies, which sets LocalIsCompact to true and then draws
 * allMoviesContent. The screen is a three-column lazy grid: a full-width header holds a featured
 * slider and sort chips, and below it sits one fixed-height tile per entry of gridTitles. The only
 * state is the selected sort label, remembered inside the grid's parent box.
 */
package com.example.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import com.example.iptv.theme.NasaColors
import com.example.iptv.theme.NasaTheme
import com.example.iptv.ui.LocalIsCompact
import com.example.iptv.ui.components.FeaturedSlide
import com.example.iptv.ui.components.FeaturedSlider
import com.example.iptv.ui.components.GenreChip

object ComposableSingletonsBrowsePreviewKt {
  @JvmField
  val allMoviesContent: @Composable () -> Unit =
      @Composable {
        Box(
          modifier = Modifier.fillMaxSize().background(NasaColors.bg0),
          contentAlignment = Alignment.TopCenter
        ) {
        // Pins content to a phone-like width: 420 dp minus 2×16 dp padding minus 2×12 dp gaps
        // leaves 364 dp, so each of the three columns is about 121 dp wide.
        Box(modifier = Modifier.width(420.dp).fillMaxSize(), contentAlignment = Alignment.TopStart) {
          // Starts as "For You", so that chip is highlighted on first draw; the value lives for as
          // long as this Box stays in composition.
          var sort by remember { mutableStateOf("For You") }
          LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.fillMaxSize()
          ) {
            // maxLineSpan equals 3 here, so the header item takes a whole row above the tiles.
            item(span = { GridItemSpan(maxLineSpan) }) {
              Column {
                // Every slide gets an empty click lambda, so tapping a slide does nothing in this
                // preview.
                val movieSlides = listOf(
                  FeaturedSlide(
                    "Dune: Part Two",
                    "https://picsum.photos/id/1040/900/520",
                    "★ 4.6  ·  Movie",
                    "★ FEATURED",
                    {},
                  ),
                  FeaturedSlide(
                    "Interstellar",
                    "https://picsum.photos/id/1043/900/520",
                    "★ 4.8  ·  Movie",
                    "TRENDING #1",
                    {},
                  ),
                  FeaturedSlide(
                    "The Batman",
                    "https://picsum.photos/id/1074/900/520",
                    "★ 4.4  ·  Movie",
                    "★ FEATURED",
                    {},
                  ),
                )
                FeaturedSlider(movieSlides)
                Spacer(Modifier.height(14.dp))
                Row(
                  horizontalArrangement = Arrangement.spacedBy(8.dp),
                  verticalAlignment = Alignment.Top,
                ) {
                  // A chip shows as selected only when its label equals sort; clicking it stores
                  // that label, so the highlight follows the last click.
                  listOf("For You", "Trending", "Top Rated").forEach { s ->
                    GenreChip(s, sort == s, onClick = { sort = s })
                  }
                }
                Spacer(Modifier.height(2.dp))
              }
            }
            // Tiles are plain 170 dp boxes and never read the title; one box is drawn per list
            // entry.
            items(gridTitles) { title ->
              // One poster tile per grid title
              Box(Modifier.height(170.dp).fillMaxWidth().background(NasaColors.bg2))
            }
          }
        }
        }
}

@JvmField
val compactAllMovies: @Composable () -> Unit =
      @Composable {
        // Everything composed inside this block reads LocalIsCompact as true.
        CompositionLocalProvider(
          LocalIsCompact provides true
        ) {
        allMoviesContent()
}
}

@JvmField
val themedWindowContent: @Composable FrameWindowScope.() -> Unit =
      @Composable {
        NasaTheme { compactAllMovies() }
}

@JvmField
val applicationContent: @Composable ApplicationScope.() -> Unit =
      @Composable {
        // The state is remembered, so a resize by the user persists across recompositions.
        val windowState = rememberWindowState(size = DpSize(440.dp, 780.dp))
        // Closing this window calls exitApplication, which ends the whole preview process.
        Window(
          onCloseRequest = { exitApplication() },
          state = windowState,
          title = "Streameow — All Movies Preview",
          content = { themedWindowContent() },
        )
}
}
