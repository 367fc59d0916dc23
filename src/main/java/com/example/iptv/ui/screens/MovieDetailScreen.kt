package com.example.iptv.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptv.state.AppState
import com.example.iptv.state.Screen
import com.example.iptv.theme.NasaColors
import com.example.iptv.ui.LocalIsCompact
import com.example.iptv.ui.components.PosterCard
import com.example.iptv.ui.components.rememberUrlImage

/** A movie's details from the repository, its favourite and watchlist toggles, and Play. */
@Composable
fun MovieDetailScreen(state: AppState, screen: Screen.MovieDetail, modifier: Modifier = Modifier) {
    val repo = state.repository ?: return
    val movie = screen.movie
    var fav by remember(movie.id) { mutableStateOf(movie.id in state.favorites) }
    var listed by remember(movie.id) { mutableStateOf(movie.id in state.watchlist) }
    Column(modifier.verticalScroll(rememberScrollState())) {
        BackBar(movie.name) { state.screen = screen.back }
        Loaded(movie, state.generation, load = { repo.movieDetails(movie) }) { d ->
            Box(Modifier.fillMaxWidth().height(if (LocalIsCompact.current) 180.dp else 280.dp).background(NasaColors.bg2)) {
                rememberUrlImage(d.backdropUrls.firstOrNull())?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, NasaColors.bg0))))
            }
            Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                if (!LocalIsCompact.current) PosterCard(movie.name, movie.rating5, movie.cover, {}, Modifier.width(180.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(movie.name, color = NasaColors.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Text(listOfNotNull(d.releaseDate, d.duration, movie.rating5?.let { "★ %.1f".format(it) }).joinToString("  ·  "),
                        color = NasaColors.accent, fontSize = 14.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button({ state.screen = Screen.Playing(movie.name, repo.movieUrl(movie), screen) }) { Text("▶ Play") }
                        OutlinedButton({ fav = state.onToggleFavorite(movie) }) { Text(if (fav) "♥ Favourite" else "♡ Favourite") }
                        OutlinedButton({ listed = state.onToggleWatchlist(movie) }) { Text(if (listed) "✓ Watchlist" else "+ Watchlist") }
                    }
                    Text(d.plot, color = NasaColors.text, fontSize = 15.sp)
                    listOf("Cast" to d.cast, "Director" to d.director, "Genre" to d.genre).forEach { (k, v) ->
                        Text("$k: $v", color = NasaColors.textDim, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}
