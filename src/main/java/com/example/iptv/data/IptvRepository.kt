/*
 * Declares everything the screens ask of a provider. Suspending calls fetch categories, lists,
 * details and programme guide entries. Plain functions turn an item into a stream address without
 * suspending. Answers may be kept and reused until invalidateAll is called.
 */
package com.example.iptv.data

import com.example.iptv.domain.Category
import com.example.iptv.domain.Channel
import com.example.iptv.domain.EpgEntry
import com.example.iptv.domain.Episode
import com.example.iptv.domain.Movie
import com.example.iptv.domain.MovieDetails
import com.example.iptv.domain.Series
import com.example.iptv.domain.SeriesDetails

/** The app's data source: one IPTV provider account. A null category means every category. */
interface IptvRepository {
    suspend fun liveCategories(): List<Category>
    suspend fun liveStreams(categoryId: String?): List<Channel>
    suspend fun vodCategories(): List<Category>
    suspend fun movies(categoryId: String?): List<Movie>
    suspend fun movieDetails(movie: Movie): MovieDetails
    suspend fun seriesCategories(): List<Category>
    suspend fun series(categoryId: String?): List<Series>
    suspend fun seriesDetails(id: Int): SeriesDetails
    /**
     * limit caps how many guide entries are asked for; fullEpg asks for the stream's whole listing
     * instead.
     */
    suspend fun shortEpg(streamId: Int, limit: Int): List<EpgEntry>
    suspend fun fullEpg(streamId: Int): List<EpgEntry>
    fun liveUrl(channel: Channel): String
    fun recordUrl(channel: Channel): String
    fun movieUrl(movie: Movie): String
    fun episodeUrl(episode: Episode): String
    /**
     * The address covers a past stretch of the channel that starts at a Unix time in seconds and
     * lasts durationMin minutes.
     */
    fun timeshiftUrl(channel: Channel, startUnixSec: Long, durationMin: Int): String
    /** Forgets every cached answer, so the next call asks the provider again. */
    fun invalidateAll()
}
