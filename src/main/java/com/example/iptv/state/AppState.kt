package com.example.iptv.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.iptv.data.IptvRepository
import com.example.iptv.data.Persisted
import com.example.iptv.data.PersistenceStore
import com.example.iptv.data.XtreamRepository
import com.example.iptv.domain.Channel
import com.example.iptv.domain.Movie
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The icon variants: key to accent colour. */
val APP_ICON_VARIANTS: List<Pair<String, String>> = listOf(
    "lime" to "#C6FF3D", "sky" to "#4FC3F7", "coral" to "#FF7A66", "violet" to "#B98CFF", "mono" to "#9AA1AC",
)

/** Lets Settings show the icon variants and switch to one. */
class AppIconHook(val variantKeys: List<Pair<String, String>>, currentKey: String, private val onKeyChange: (String) -> Unit) {
    var currentKey by mutableStateOf(currentKey)
        private set

    fun select(key: String) {
        currentKey = key
        onKeyChange(key)
    }
}

sealed interface Screen {
    data object Live : Screen
    data object Movies : Screen
    data object Series : Screen
    data class Guide(val channel: Channel, val back: Screen) : Screen
    data class MovieDetail(val movie: Movie, val back: Screen) : Screen
    data class SeriesDetail(val series: com.example.iptv.domain.Series, val back: Screen) : Screen
    /** A live stream has a [recordUrl]; anything else can seek. */
    data class Playing(val title: String, val url: String, val back: Screen, val recordUrl: String? = null) : Screen {
        val isLive get() = recordUrl != null
    }
}

/** The app's navigation, sign-in and kept lists; with a [store], sign-in and lists survive a restart. */
class AppState(private val scope: CoroutineScope, private val store: PersistenceStore? = null) {
    private var repo by mutableStateOf<IptvRepository?>(null)
    val repository get() = repo
    var screen by mutableStateOf<Screen>(Screen.Live)
    var checking by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /** Bumped by [refresh]: lists keyed on it load again. */
    var generation by mutableIntStateOf(0)
        private set
    val favorites = mutableStateListOf<Int>()
    val watchlist = mutableStateListOf<Int>()
    var onToggleFavorite: (Movie) -> Boolean = ::toggleFavorite
    var onToggleWatchlist: (Movie) -> Boolean = ::toggleWatchlist

    fun setRepository(repository: IptvRepository?) {
        repo = repository
    }

    /** Loads what the store keeps and, when a sign-in is kept, signs in again. */
    fun restore() {
        val kept = store?.load() ?: return
        favorites.addAll(kept.favorites)
        watchlist.addAll(kept.watchlist)
        if (kept.server != null) signIn(kept.server, kept.username.orEmpty(), kept.password.orEmpty())
    }

    fun signIn(server: String, username: String, password: String) {
        if (server.isBlank() || username.isBlank() || password.isBlank()) {
            error = "Enter the server address, username and password"
            return
        }
        error = null
        checking = true
        scope.launch {
            val repo = XtreamRepository(server.trim(), username.trim(), password)
            try {
                repo.authenticate()
                setRepository(repo)
                keep { it.copy(server = server.trim(), username = username.trim(), password = password) }
            } catch (e: IOException) {
                error = e.message ?: "Sign-in failed"
            } finally {
                checking = false
            }
        }
    }

    fun signOut() {
        setRepository(null)
        screen = Screen.Live
        keep { it.copy(server = null, username = null, password = null) }
    }

    fun refresh() {
        repository?.invalidateAll()
        generation++
    }

    fun toggleFavorite(movie: Movie) = toggle(favorites, movie.id).also { keep { it.copy(favorites = favorites.toSet()) } }

    fun toggleWatchlist(movie: Movie) = toggle(watchlist, movie.id).also { keep { it.copy(watchlist = watchlist.toSet()) } }

    private fun toggle(list: MutableList<Int>, id: Int): Boolean = if (list.remove(id)) false else list.add(id)

    private fun keep(change: (Persisted) -> Persisted) {
        store?.let { it.save(change(it.load())) }
    }
}
