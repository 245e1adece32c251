package com.britevik.outbound.ui.theme

import androidx.compose.runtime.Composable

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
}
