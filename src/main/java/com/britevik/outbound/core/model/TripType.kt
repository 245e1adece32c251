/*
 * Defines the three trip kinds, each pairing its wire string with a display name, start and end
 * labels, an icon and a color for Compose UI.
 */
package com.britevik.outbound.core.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBoat
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Waves
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.britevik.outbound.ui.theme.SystemBlue
import com.britevik.outbound.ui.theme.SystemGreen

enum class TripType(
    val wire: String,
    val displayName: String,
    val startLabel: String,
    val endLabel: String,
    val icon: ImageVector,
    val color: Color
) {
    /**
     * River and ocean cruises share the Embarkation/Disembarkation labels; only LAND uses
     * Departure/Return.
     */
    RIVER("river", "River Cruise", "Embarkation", "Disembarkation", Icons.Filled.Waves, SystemCyan),
    OCEAN("ocean", "Ocean Cruise", "Embarkation", "Disembarkation", Icons.Filled.DirectionsBoat, SystemBlue),
    LAND("land", "Land Trip", "Departure", "Return", Icons.Filled.DirectionsCar, SystemGreen);

    companion object {
        /**
         * Matches ignoring case; null or unrecognized strings fall back to OCEAN, so "Land" gives
         * LAND and "bus" gives OCEAN.
         */
        fun from(wire: String?): TripType = entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: OCEAN
    }
}
