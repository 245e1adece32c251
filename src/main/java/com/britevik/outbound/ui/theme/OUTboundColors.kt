package com.britevik.outbound.ui.theme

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
    val brandSky: Color
)
