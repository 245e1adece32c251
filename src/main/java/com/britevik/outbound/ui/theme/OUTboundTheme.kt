package com.britevik.outbound.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.britevik.outbound.ui.components.ProvidePrefs

/**
 * Central access point class for OUTbound specific theme properties.
 */
object OUTboundTheme {
    /**
     * Exposes the colors provided by LocalOUTboundColors.
     */
    val colors: OUTboundColors
        /**
         * Only readable inside composition, from the nearest LocalOUTboundColors provider.
         */
        @Composable
        get() = LocalOUTboundColors.current

    /** The OUTbound text styles ([OUTboundType]). */
    val typography: OUTboundType
        get() = OUTboundType
}

private val LightColors = lightColorScheme(
    primary = BrandNavy,
    secondary = BrandSky,
    tertiary = BrandAccent,
    background = BackgroundLight,
    onBackground = OnSurfaceLight,
    surface = SurfaceLight,
    onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceVariantLight,
    onSurfaceVariant = OnSurfaceVariantLight,
    outlineVariant = SeparatorLight,
    error = SystemRed,
)

private val DarkColors = darkColorScheme(
    primary = BrandNavyDark,
    secondary = BrandSkyDark,
    tertiary = BrandSkyDark,
    background = BackgroundDark,
    onBackground = OnSurfaceDark,
    surface = SurfaceDark,
    onSurface = OnSurfaceDark,
    surfaceVariant = SurfaceVariantDark,
    onSurfaceVariant = OnSurfaceVariantDark,
    outlineVariant = SeparatorDark,
    error = SystemRedDark,
)

/**
 * The app theme: Material colours and OUTbound colours for the system's light or dark mode, and
 * the shared Prefs (LocalPrefs) for everything inside.
 */
@Composable
fun OUTboundTheme(content: @Composable () -> Unit) {
    val darkTheme = isSystemInDarkTheme()
    CompositionLocalProvider(
        LocalOUTboundColors provides if (darkTheme) DarkOUTboundColors else LightOUTboundColors,
    ) {
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors) {
            ProvidePrefs(content)
        }
    }
}
