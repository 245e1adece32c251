package com.britevik.outbound.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Brand colors shared across all modes.
 */
val BrandNavy = Color(0xFF2C3077)
val BrandSky  = Color(0xFF5FBCEA)
val BrandAccent = Color(0xFF002776)

/**
 * LIGHT MODE PALETTE
 */
val SurfaceLight        = Color(0xFFFFFFFF)   // Pure White Card Surfaces
/**
 * ARGB format: a leading 0xFF means fully opaque.
 */
val BackgroundLight     = Color(0xFFF2F2F7)   // Grouped Background
val SurfaceVariantLight = Color(0xFFE5E5EA)
val OnSurfaceLight      = Color(0xFF000000)   // Pure Black Primary Text
val OnSurfaceVariantLight = Color(0xFF6C6C70) // Secondary label
/**
 * Alpha 0x4D is 77/255, about 30% opacity.
 */
val SeparatorLight      = Color(0x4D3C3C43)   // Translucent Separator

/**
 * DARK MODE PALETTE
 */
val SurfaceDark         = Color(0xFF1C1C1E)   // Dark Card Background
val BackgroundDark      = Color(0xFF000000)   // Pure Black Base
val SurfaceVariantDark  = Color(0xFF2C2C2E)
val OnSurfaceDark       = Color(0xFFFFFFFF)   // Pure White Primary Text
val OnSurfaceVariantDark = Color(0xFF98989F)  // Secondary label
/**
 * Alpha 0x99 is 153/255, 60% opacity, which is stronger than the light separator so it stays
 * visible on black.
 */
val SeparatorDark       = Color(0x99545458)   // Translucent Separator

// Brand color variant adjustments for dark rendering
val BrandSkyDark  = Color(0xFF7FCBF0)
/**
 * Lighter variants for contrast on dark surfaces.
 */
val BrandNavyDark = Color(0xFF9CA0E8)

/**
 * SYSTEM SEMANTICS
 */
val SystemRed       = Color(0xFFFF3B30)
/**
 * Each "Dark" entry pairs with the light color above it.
 */
val SystemRedDark   = Color(0xFFFF453A)
val SystemGreen     = Color(0xFF34C759)
val SystemGreenDark = Color(0xFF30D158)
val SystemOrange    = Color(0xFFFF9500)
val SystemOrangeDark = Color(0xFFFF9F0A)
val SystemYellow    = Color(0xFFFFCC00)
val SystemBlue      = Color(0xFF007AFF)
val SystemBlueDark  = Color(0xFF0A84FF)
val SystemPurple    = Color(0xFFAF52DE)
val SystemTeal      = Color(0xFF30B0C7)
val SystemPink      = Color(0xFFFF2D55)
