/*
 * Draws one preview grid cell, chosen by index from an untyped item list, as the same PosterCard
 * that the browse preview's item lambda builds.
 */
package com.example.iptv

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.iptv.ui.components.PosterCard

private class BrowsePreviewItemContent(private val items: List<Any?>) {
    @Composable
    fun invoke(scope: LazyGridItemScope, i: Int) {
        // The cast assumes each item is a String. Any other type throws ClassCastException, and an
        // index outside the list throws too.
        val title = items[i] as String
        PosterCard(
            title = title,
            rating = 4.1,
            poster = "https://picsum.photos/seed/${title.hashCode()}/300/450",
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
