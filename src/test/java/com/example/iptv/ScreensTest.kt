/*
 * Compose UI tests that run MovieDetailScreen, and the Movies page inside Settings, against
 * FakeRepo. Loads are asynchronous, so each check first waits for the expected text to appear.
 */
package com.example.iptv

import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.example.iptv.player.Player
import com.example.iptv.state.AppState
import com.example.iptv.state.Screen
import com.example.iptv.ui.screens.MovieDetailScreen
import org.junit.Rule
import org.junit.Test

class ScreensTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Polls for up to 10 s until at least one node has exactly this text; a timeout throws and
     * fails the test.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun movieDetailShowsWhatTheRepositoryGivesAndTogglesFavourite() {
        rule.setContent {
            val scope = rememberCoroutineScope()
            // remember keeps a single AppState across recompositions, and the repository is set
            // before the screen's first load.
            MovieDetailScreen(remember { AppState(scope).apply { setRepository(FakeRepo()) } }, Screen.MovieDetail(sampleMovie, Screen.Movies))
        }
        waitFor("Director: ${sampleDetails.director}")
        rule.onNodeWithText(sampleDetails.plot).assertExists()
        rule.onNodeWithText("Cast: ${sampleDetails.cast}").assertExists()
        rule.onNodeWithText("♡ Favourite").performClick()
        rule.onNodeWithText("♥ Favourite").assertExists()
    }

    @Test
    fun moviesPageOpensAMovieAndGoesBack() {
        rule.setContent { Settings(FakeRepo(), remember { Player() }, Page.Movies, { true }, { true }) }
        waitFor("Inception")
        // The title can appear both as a featured slide and as a grid poster, so only the first
        // match is clicked.
        rule.onAllNodesWithText("Inception").onFirst().performClick()
        waitFor("Director: ${sampleDetails.director}")
        rule.onNodeWithText("← Back").performClick()
        waitFor("Movies")
        // Zero matches shows that the detail screen has left the composition.
        rule.onAllNodesWithText("Director: ${sampleDetails.director}").assertCountEquals(0)
    }
}
