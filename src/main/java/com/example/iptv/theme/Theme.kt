package com.example.iptv.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/** The app's fixed dark colours. */
object NasaColors {
    val bg0 = Color(0xFF0E1014)
    val bg1 = Color(0xFF161A20)
    val bg2 = Color(0xFF222831)
    val text = Color(0xFFEDEFE4)
    val textDim = Color(0xFF9AA1AC)
    val accent = Color(0xFFC6FF3D)
    val error = Color(0xFFFF6B6B)
}

/** The browse screens' background. */
val TvrBg = Color(0xFF121419)

enum class AppTheme { MidnightLime }

data class Palette(val bg: Color, val surface: Color, val text: Color, val accent: Color, val accent2: Color)

fun paletteOf(theme: AppTheme): Palette = when (theme) {
    AppTheme.MidnightLime -> Palette(NasaColors.bg0, NasaColors.bg2, NasaColors.text, NasaColors.accent, Color(0xFF2BD9A0))
}

/** The palette with [accent] in place of its own; the second accent is drawn from the new one. */
fun withAccent(palette: Palette, accent: Color): Palette =
    palette.copy(accent = accent, accent2 = lerp(accent, palette.accent2, 0.5f))

/** "#RRGGBB" or "#AARRGGBB" (the "#" optional); null when it isn't one. */
fun parseHexColor(hex: String): Color? {
    val digits = hex.removePrefix("#")
    val v = digits.toLongOrNull(16) ?: return null
    return when (digits.length) {
        6 -> Color(0xFF000000 or v)
        8 -> Color(v)
        else -> null
    }
}

@Composable
fun NasaTheme(content: @Composable () -> Unit) {
    val p = paletteOf(AppTheme.MidnightLime)
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = p.accent, onPrimary = p.bg, secondary = p.accent2, background = p.bg,
            surface = NasaColors.bg1, surfaceVariant = p.surface, onSurface = p.text, onBackground = p.text,
            error = NasaColors.error,
        ),
        content = content,
    )
}
