/*
 * Tests AppState sign-in validation, refused and accepted sign-in, favourites, refresh and
 * sign-out. A PersistenceStore file in a temporary folder carries state to a fresh AppState,
 * standing for a restart, while a local ProviderStub server counts API calls.
 */
package com.example.iptv.state

import com.example.iptv.data.PersistenceStore
import com.example.iptv.sampleMovie
import com.example.iptv.stubs.ProviderStub
import java.io.File
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class AppStateTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Polls every 20 ms while a sign-in check runs, with no timeout.
     */
    private suspend fun AppState.settled() = apply { while (checking) delay(20) }

    @Test
    fun anEmptyFieldSaysSoAndSignsNobodyIn() {
        // Unconfined runs launched work at once on the calling thread, so the state can be checked
        // on the next line.
        val state = AppState(CoroutineScope(Dispatchers.Unconfined))
        // A password of one space counts as empty.
        state.signIn("127.0.0.1:1", "demo", " ")
        assertEquals("Enter the server address, username and password", state.error)
        assertNull(state.repository)
    }

    @Test
    fun signInFavouritesAndIconAreKeptAcrossARestart() = runBlocking {
        val stub = ProviderStub(0, File("stubs")).apply { start() }
        try {
            val store = PersistenceStore(File(tmp.root, "kept.properties"))
            // Passing the runBlocking scope runs AppState's coroutines on the test thread; they
            // progress while settled suspends in delay.
            val first = AppState(this, store).apply { restore() }
            first.signIn("127.0.0.1:${stub.port}", "demo", "wrong")
            assertEquals("Wrong username or password", first.settled().error)
            first.signIn("127.0.0.1:${stub.port}", "demo", "demo")
            assertNotNull(first.settled().repository)
            assertTrue(first.toggleFavorite(sampleMovie))
            // Written straight to the store to show that sign-in and favourites, saved afterwards,
            // leave the icon key alone.
            store.save(store.load().copy(appIconKey = "sky"))

            val second = AppState(this, store).apply { restore() }.settled()
            assertNotNull(second.repository)
            assertEquals(listOf(sampleMovie.id), second.favorites.toList())
            assertEquals("sky", store.load().appIconKey)
            second.repository!!.vodCategories()
            val calls = stub.apiCalls.get()
            second.refresh()
            second.repository!!.vodCategories()
            // refresh drops the cached lists, so the next fetch reaches the server exactly once.
            assertEquals(calls + 1, stub.apiCalls.get())

            second.signOut()
            // After sign-out, a fresh restore finds no saved sign-in, while the icon key set
            // earlier remains.
            assertNull(AppState(this, store).apply { restore() }.repository)
            assertEquals("sky", store.load().appIconKey)
        } finally {
            stub.stop()
        }
    }
}
