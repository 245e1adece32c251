package com.britevik.outbound.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Data class to encapsulate the OUTbound custom semantic system colors.
 */
data class OUTboundColors(
    val separator: Color,
    val destructive: Color,
    val success: Color,
    val warning: Color,
    val info: Color,
    val secondaryLabel: Color,
    val groupedBackground: Color,
    val brandSky: Color,
    val accent: Color,
    val secondarySystemBackground: Color,
)

/** The light palette of [OUTboundColors], from Color.kt. */
val LightOUTboundColors = OUTboundColors(
    separator = SeparatorLight,
    destructive = SystemRed,
    success = SystemGreen,
    warning = SystemOrange,
    info = SystemBlue,
    secondaryLabel = OnSurfaceVariantLight,
    groupedBackground = BackgroundLight,
    brandSky = BrandSky,
    accent = BrandAccent,
    secondarySystemBackground = BackgroundLight,
)

/** The dark palette: each colour's dark variant where Color.kt has one. */
val DarkOUTboundColors = OUTboundColors(
    separator = SeparatorDark,
    destructive = SystemRedDark,
    success = SystemGreenDark,
    warning = SystemOrangeDark,
    info = SystemBlueDark,
    secondaryLabel = OnSurfaceVariantDark,
    groupedBackground = BackgroundDark,
    brandSky = BrandSkyDark,
    // The navy accent would vanish on black; its lighter variant takes its place.
    accent = BrandNavyDark,
    secondarySystemBackground = SurfaceDark,
)

/** The [OUTboundColors] in effect; OUTboundTheme { } provides the light or dark palette. */
val LocalOUTboundColors = staticCompositionLocalOf { LightOUTboundColors }
