/*
 * Defines top-level Compose Color constants, each written as a fully opaque ARGB hex value.
 */
package com.britevik.outbound.core.model

import androidx.compose.ui.graphics.Color

/** System hue constants. */
val SystemGray = Color(0xFF8E8E93)
val SystemIndigo = Color(0xFF5856D6)
val SystemCyan = Color(0xFF32ADE6)
val SystemMint = Color(0xFF00C7BE)
val SystemBrown = Color(0xFFA2845E)
