package com.example.iptv.domain

data class Category(val id: String, val name: String)

data class Channel(
    val streamId: Int,
    val name: String,
    val logo: String?,
    val categoryId: String?,
    val hasArchive: Boolean,
)

data class Movie(
    val id: Int,
    val name: String,
    val cover: String?,
    val score: Double?,
    val rating5: Double?,
    val categoryId: String?,
    val containerExtension: String,
)

data class MovieDetails(
    val movie: Movie,
    val plot: String,
    val cast: String,
    val director: String,
    val genre: String,
    val releaseDate: String,
    val duration: String,
    val durationSeconds: Int,
    val youtubeTrailer: String?,
    val backdropUrls: List<String>,
    val tmdbId: String?,
)

data class Series(
    val id: Int,
    val name: String,
    val cover: String?,
    val plot: String,
    val rating5: Double?,
    val categoryId: String?,
)

data class Episode(
    val id: String,
    val title: String,
    val season: Int,
    val episodeNum: Int,
    val containerExtension: String,
    val plot: String,
)

/** The seasons in ascending order, each with its episodes. */
data class SeriesDetails(val series: Series, val cast: String, val genre: String, val seasons: Map<Int, List<Episode>>)

data class EpgEntry(val title: String, val description: String, val startUnixSec: Long, val endUnixSec: Long)
