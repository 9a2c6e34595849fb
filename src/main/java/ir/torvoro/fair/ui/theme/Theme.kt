/*
 * Builds the app's Material 3 theme from one font family and two fixed color schemes.
 * FairTypography starts from the default Typography and only swaps the font family in each of its
 * fifteen styles, so sizes, weights and line heights stay the library defaults. FairTheme picks
 * the light or dark scheme from the system setting and wraps the content in MaterialTheme with
 * that scheme and FairTypography, so composables below read both through MaterialTheme.
 */
package ir.torvoro.fair.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import ir.torvoro.fair.R

/**
 * Each font file is registered under its own weight, so a style asking for Normal, Medium or Bold
 * gets the matching file; a request for another weight, such as SemiBold, is matched by Compose to
 * one of these three.
 */
val Vazirmatn = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_bold, FontWeight.Bold),
)

/**
 * copy keeps every other field of the style, so only the family changes; for example, bodyLarge
 * keeps its default 16 sp size.
 */
private fun vazir(style: TextStyle): TextStyle = style.copy(fontFamily = Vazirmatn)

/**
 * Built once and shared by every FairTheme call; all fifteen styles are passed because any style
 * left out would keep the default font.
 */
private val FairTypography = Typography().let { base ->
    Typography(
        displayLarge = vazir(base.displayLarge),
        displayMedium = vazir(base.displayMedium),
        displaySmall = vazir(base.displaySmall),
        headlineLarge = vazir(base.headlineLarge),
        headlineMedium = vazir(base.headlineMedium),
        headlineSmall = vazir(base.headlineSmall),
        titleLarge = vazir(base.titleLarge),
        titleMedium = vazir(base.titleMedium),
        titleSmall = vazir(base.titleSmall),
        bodyLarge = vazir(base.bodyLarge),
        bodyMedium = vazir(base.bodyMedium),
        bodySmall = vazir(base.bodySmall),
        labelLarge = vazir(base.labelLarge),
        labelMedium = vazir(base.labelMedium),
        labelSmall = vazir(base.labelSmall),
    )
}

// Fixed palettes; colors not listed keep the Material defaults.
private val Light = lightColorScheme(
    primary = Color(0xFF2F5D34),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFC6E8BD),
    onPrimaryContainer = Color(0xFF0B2410),
    secondary = Color(0xFF7A5B12),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFF6E1A6),
    onSecondaryContainer = Color(0xFF261A00),
    tertiary = Color(0xFF8A4B2A),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFFFDBCB),
    onTertiaryContainer = Color(0xFF341100),
    background = Color(0xFFF8F5EC),
    onBackground = Color(0xFF1C1C16),
    surface = Color(0xFFFBF8F0),
    onSurface = Color(0xFF1C1C16),
    surfaceVariant = Color(0xFFE3E3D3),
    onSurfaceVariant = Color(0xFF46483D),
    outline = Color(0xFF767868),
    outlineVariant = Color(0xFFC6C8B8),
    surfaceContainer = Color(0xFFF0EDE4),
    surfaceContainerHigh = Color(0xFFEAE8DE),
    surfaceContainerHighest = Color(0xFFE5E2D9),
    surfaceContainerLow = Color(0xFFF6F3EA),
    surfaceContainerLowest = Color(0xFFFFFFFF),
)

/**
 * The container tones mirror the light scheme, so onPrimaryContainer here is the light
 * primaryContainer (0xFFC6E8BD); background and surface share one value.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFFA9D39E),
    onPrimary = Color(0xFF133818),
    primaryContainer = Color(0xFF2A4F2E),
    onPrimaryContainer = Color(0xFFC6E8BD),
    secondary = Color(0xFFE5C56E),
    onSecondary = Color(0xFF402D00),
    secondaryContainer = Color(0xFF5C4300),
    onSecondaryContainer = Color(0xFFF6E1A6),
    tertiary = Color(0xFFFFB691),
    onTertiary = Color(0xFF52230A),
    tertiaryContainer = Color(0xFF6E3514),
    onTertiaryContainer = Color(0xFFFFDBCB),
    background = Color(0xFF13140F),
    onBackground = Color(0xFFE4E3D9),
    surface = Color(0xFF13140F),
    onSurface = Color(0xFFE4E3D9),
    surfaceVariant = Color(0xFF46483D),
    onSurfaceVariant = Color(0xFFC6C8B8),
    outline = Color(0xFF909283),
    outlineVariant = Color(0xFF46483D),
    surfaceContainer = Color(0xFF1F201B),
    surfaceContainerHigh = Color(0xFF2A2B25),
    surfaceContainerHighest = Color(0xFF35362F),
    surfaceContainerLow = Color(0xFF1B1C17),
    surfaceContainerLowest = Color(0xFF0E0F0A),
)

/**
 * Takes no dark-mode flag, so callers cannot force a scheme; it always follows the system setting.
 */
@Composable
fun FairTheme(
    content: @Composable () -> Unit,
) {
    // Because isSystemInDarkTheme is read while composing, a change to the system setting swaps
    // the scheme while the app runs.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) Dark else Light,
        typography = FairTypography,
    ) {
        // The layout direction is the one MainActivity provides for the UI language.
        content()
    }
}
