/*
 * Saves and reads back the app's icon key, credentials and id sets as one properties file. Each
 * save rewrites the whole file from a Persisted value. A load returns all defaults when the file
 * is absent.
 */
package com.example.iptv.data

import java.io.File
import java.util.Properties

/** What the app keeps between starts. A null server means nobody is signed in. */
data class Persisted(
    val appIconKey: String? = null,
    val server: String? = null,
    val username: String? = null,
    val password: String? = null,
    val favorites: Set<Int> = emptySet(),
    val watchlist: Set<Int> = emptySet(),
)

/** A plain properties file in the user's home. */
class PersistenceStore(private val file: File = File(System.getProperty("user.home"), ".iptv-desktop.properties")) {
    fun load(): Persisted {
        if (!file.exists()) return Persisted()
        val p = Properties().apply { file.inputStream().use { load(it) } }
        // A missing key or an empty value yields an empty set, and entries that are not integers
        // are dropped, so "12,x,7" loads as {12, 7}.
        fun ids(key: String) = p.getProperty(key).orEmpty().split(',').mapNotNull { it.toIntOrNull() }.toSet()
        return Persisted(
            p.getProperty("appIconKey"), p.getProperty("server"), p.getProperty("username"),
            p.getProperty("password"), ids("favorites"), ids("watchlist"),
        )
    }

    fun save(s: Persisted) {
        val p = Properties()
        // Null fields are left out of the file, so they load back as null.
        listOf("appIconKey" to s.appIconKey, "server" to s.server, "username" to s.username, "password" to s.password)
            .forEach { (k, v) -> if (v != null) p.setProperty(k, v) }
        // An empty set is written as an empty string, and that reads back as an empty set.
        p.setProperty("favorites", s.favorites.joinToString(","))
        p.setProperty("watchlist", s.watchlist.joinToString(","))
        file.outputStream().use { p.store(it, null) }
    }
}
