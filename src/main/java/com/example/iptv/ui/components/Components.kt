package com.example.iptv.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptv.theme.NasaColors
import com.example.iptv.ui.LocalIsShort
import kotlinx.coroutines.delay

/** A poster with its title and rating; a plain tile with the title stands in until the poster loads. */
@Composable
fun PosterCard(title: String, rating: Double?, poster: String?, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick)) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(10.dp)).background(NasaColors.bg2),
            contentAlignment = Alignment.Center,
        ) {
            val image = rememberUrlImage(poster)
            if (image != null) {
                Image(image, title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(title, color = NasaColors.textDim, fontSize = 13.sp, modifier = Modifier.padding(8.dp))
            }
        }
        Text(title, color = NasaColors.text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp))
        if (rating != null) Text("★ %.1f".format(rating), color = NasaColors.accent, fontSize = 12.sp)
    }
}

data class FeaturedSlide(val title: String, val image: String?, val meta: String, val badge: String, val onClick: () -> Unit)

/** The slides one at a time, moving on every few seconds; a dot picks one. */
@Composable
fun FeaturedSlider(slides: List<FeaturedSlide>, modifier: Modifier = Modifier) {
    if (slides.isEmpty()) return
    var index by remember(slides.size) { mutableIntStateOf(0) }
    LaunchedEffect(index, slides.size) {
        delay(5000)
        index = (index + 1) % slides.size
    }
    Box(modifier.fillMaxWidth().height(if (LocalIsShort.current) 150.dp else 210.dp).clip(RoundedCornerShape(14.dp))) {
        Crossfade(slides[index.coerceAtMost(slides.lastIndex)]) { slide ->
            Box(Modifier.fillMaxSize().background(NasaColors.bg2).clickable(onClick = slide.onClick)) {
                rememberUrlImage(slide.image)?.let { Image(it, slide.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000)))))
                Column(Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Text(slide.badge, color = NasaColors.accent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text(slide.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(slide.meta, color = NasaColors.text, fontSize = 12.sp)
                }
            }
        }
        Row(Modifier.align(Alignment.BottomEnd).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            slides.indices.forEach { i ->
                Box(Modifier.size(8.dp).clip(CircleShape).background(if (i == index) NasaColors.accent else Color(0x66FFFFFF))
                    .clickable { index = i })
            }
        }
    }
}

@Composable
fun GenreChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label,
        color = if (selected) NasaColors.bg0 else NasaColors.text,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(if (selected) NasaColors.accent else NasaColors.bg2)
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 7.dp),
    )
}

/**
 * The paw mark, centred, [bleedFraction] of the smaller side across: a pad and four toes in [body],
 * each toe with a bean in [paws]; [pawAlphas] are the four toes' alphas, left to right.
 */
fun DrawScope.drawStreameowPaw(bleedFraction: Float, pawAlphas: List<Float>, body: Brush, paws: Color) {
    val s = size.minDimension * bleedFraction
    val c = center
    drawOval(body, Offset(c.x - s * 0.3f, c.y - s * 0.02f), Size(s * 0.6f, s * 0.48f))
    val toes = listOf(-0.39f to -0.1f, -0.15f to -0.34f, 0.15f to -0.34f, 0.39f to -0.1f)
    toes.forEachIndexed { i, (dx, dy) ->
        val a = pawAlphas.getOrElse(i) { 1f }
        val toe = Offset(c.x + dx * s, c.y + dy * s)
        drawCircle(body, s * 0.12f, toe, alpha = a)
        drawCircle(paws, s * 0.06f, toe, alpha = a)
    }
}
