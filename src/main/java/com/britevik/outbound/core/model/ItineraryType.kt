package com.britevik.outbound.core.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Anchor
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Sailing
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.britevik.outbound.ui.theme.systemBlue
import com.britevik.outbound.ui.theme.systemGreen
import com.britevik.outbound.ui.theme.systemOrange
import com.britevik.outbound.ui.theme.systemPurple
import com.britevik.outbound.ui.theme.systemRed
import com.britevik.outbound.ui.theme.systemTeal
import com.britevik.outbound.ui.theme.systemYellow

/**
 * from() matches on wire alone and returns the first hit, so wire strings must stay unique.
 * Display names, icons and colors need not be unique, and several colors repeat.
 */
enum class ItineraryType(
    val wire: String,
    val displayName: String,
    val icon: ImageVector,
    val color: Color,
) {
    /**
     * NONE is also the fallback for unknown input, so a parsed NONE cannot be told apart from an
     * unrecognised wire string.
     */
    NONE("none", "None", Icons.Filled.Circle, SystemGray),
    INFORMATION("information", "Information", Icons.Filled.Info, SystemGray),
    NAVIGATION("navigation", "Navigation", Icons.Filled.Map, systemBlue),
    SOCIAL("social", "Social", Icons.Filled.Groups, systemGreen),
    EXCURSION("excursion", "Excursion", Icons.AutoMirrored.Filled.DirectionsWalk, systemOrange),
    ACTIVITY("activity", "Activity", Icons.Filled.Palette, systemRed),
    DINING("dining", "Dining", Icons.Filled.Restaurant, systemRed),
    ENTERTAINMENT("entertainment", "Entertainment", Icons.Filled.Mic, systemYellow),
    FITNESS("fitness", "Fitness", Icons.Filled.FitnessCenter, systemPurple),
    GAMES("games", "Games", Icons.Filled.Casino, SystemGray),
    THEME("theme", "Theme", Icons.Filled.AutoAwesome, SystemGray),
    FLIGHT("flight", "Flight", Icons.Filled.Flight, systemBlue),
    TRANSFER("transfer", "Transfer", Icons.Filled.DirectionsBus, SystemIndigo),
    PORT("port", "Port", Icons.Filled.Anchor, SystemCyan),
    SAILING("sailing", "Sailing", Icons.Filled.Sailing, systemTeal),
    OTHER("other", "Other", Icons.Filled.Public, SystemGray);

    companion object {
        /**
         * Comparison ignores case, so "Dining" parses as DINING. Null or empty input returns NONE,
         * not OTHER.
         */
        fun from(wire: String?): ItineraryType =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: NONE
    }
}
