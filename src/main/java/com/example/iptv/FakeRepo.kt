/*
 * Stands in for IptvRepository with fixed answers: movie listing and details come from
 * sampleRelated and sampleDetails, movieUrl returns one fixed address, and live, series and EPG
 * calls return empty results.
 */
package com.example.iptv

import com.example.iptv.data.IptvRepository
import com.example.iptv.domain.Category
import com.example.iptv.domain.Channel
import com.example.iptv.domain.EpgEntry
import com.example.iptv.domain.Episode
import com.example.iptv.domain.Movie
import com.example.iptv.domain.Series
import com.example.iptv.domain.SeriesDetails

/** Минимальная заглушка репо: возвращает фейковые похожие фильмы, остальное пусто. */
internal class FakeRepo : IptvRepository {
    override suspend fun liveCategories() = emptyList<Category>()
    override suspend fun liveStreams(categoryId: String?) = emptyList<Channel>()
    override suspend fun vodCategories() = emptyList<Category>()
    /**
     * Ignores categoryId, so any category, including null, yields the same sampleRelated list.
     */
    override suspend fun movies(categoryId: String?) = sampleRelated
    /**
     * Only the movie field is replaced, so every movie gets otherwise identical details.
     */
    override suspend fun movieDetails(movie: Movie) = sampleDetails.copy(movie = movie)
    override suspend fun seriesCategories() = emptyList<Category>()
    override suspend fun series(categoryId: String?) = emptyList<Series>()
    override suspend fun seriesDetails(id: Int): SeriesDetails = TODO()
    override suspend fun shortEpg(streamId: Int, limit: Int) = emptyList<EpgEntry>()
    override suspend fun fullEpg(streamId: Int) = emptyList<EpgEntry>()
    override fun liveUrl(channel: Channel) = ""
    override fun recordUrl(channel: Channel) = ""
    override fun movieUrl(movie: Movie) = "https://example.com/movie.mkv"
    override fun episodeUrl(episode: Episode) = ""
    override fun timeshiftUrl(channel: Channel, startUnixSec: Long, durationMin: Int) = ""
    /**
     * Holds no cache or state, so there is nothing to clear.
     */
    override fun invalidateAll() = Unit
}
