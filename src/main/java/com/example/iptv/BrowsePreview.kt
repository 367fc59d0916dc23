/*
 * Standalone desktop entry point that opens a 540×600 dp window showing the fixed gridTitles list
 * as poster cards in an adaptive lazy grid, to preview the browse layout. Each title is turned
 * into a PosterCard with a constant rating, a poster URL derived from the title's hash and a click
 * handler that does nothing.
 */
package com.example.iptv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.example.iptv.theme.NasaTheme
import com.example.iptv.theme.TvrBg
import com.example.iptv.ui.components.PosterCard

/**
 * The titles also serve as the grid's item keys, so they must stay distinct, because a lazy grid
 * rejects duplicate keys.
 */
internal val gridTitles = listOf(
    "Joker", "Interstellar", "The Batman", "Tenet", "Sicario",
    "Arrival", "Gladiator", "Heat", "Prisoners", "Inception",
    "Drive", "Nightcrawler", "No Country", "Whiplash", "Logan",
    "Dunkirk", "Looper", "Ex Machina"
)

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        state = rememberWindowState(size = DpSize(540.dp, 600.dp)),
        title = "Streameow — Browse grid preview",
    ) {
        NasaTheme {
            Surface(Modifier.fillMaxSize(), color = TvrBg) {
                // The adaptive count is (width + spacing) / (minSize + spacing), rounded down and
                // at least 1. With about 520 dp left after padding, (520 + 10) / (124 + 10) gives
                // 3 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 124.dp),
                    modifier = Modifier.fillMaxSize().padding(10.dp),
                    contentPadding = PaddingValues(bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // String.hashCode is deterministic, so each title seeds the same image on
                    // every run. A negative hash puts a minus sign in the seed.
                    items(gridTitles, key = { it }) { title ->
                        PosterCard(
                            title = title,
                            rating = 4.1,
                            poster = "https://picsum.photos/seed/${title.hashCode()}/300/450",
                            onClick = {},
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}
