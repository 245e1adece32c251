/*
 * Maps itinerary category strings from the server to enum constants that bundle a display label, a
 * Material icon and a theme colour. Callers parse with from, then read the properties to render
 * the category.
 */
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
import com.britevik.outbound.ui.theme.SystemBlue
import com.britevik.outbound.ui.theme.SystemGreen
import com.britevik.outbound.ui.theme.SystemOrange
import com.britevik.outbound.ui.theme.SystemPurple
import com.britevik.outbound.ui.theme.SystemRed
import com.britevik.outbound.ui.theme.SystemTeal
import com.britevik.outbound.ui.theme.SystemYellow

/**
 * wire is the lowercase string matched during parsing. displayName, icon and color are only for
 * presentation and play no part in lookup.
 */
enum class ItineraryType(
    val wire: String,
    val displayName: String,
    val icon: ImageVector,
    val color: Color,
) {
    /**
     * NONE is both an explicit category and the fallback for unknown input, so after parsing the
     * two cannot be told apart.
     */
    NONE("none", "None", Icons.Filled.Circle, SystemGray),
    INFORMATION("information", "Information", Icons.Filled.Info, SystemGray),
    NAVIGATION("navigation", "Navigation", Icons.Filled.Map, SystemBlue),
    SOCIAL("social", "Social", Icons.Filled.Groups, SystemGreen),
    EXCURSION("excursion", "Excursion", Icons.AutoMirrored.Filled.DirectionsWalk, SystemOrange),
    /**
     * Several constants share a colour, such as ACTIVITY and DINING in red and several in gray, so
     * colour alone does not identify a type.
     */
    ACTIVITY("activity", "Activity", Icons.Filled.Palette, SystemRed),
    DINING("dining", "Dining", Icons.Filled.Restaurant, SystemRed),
    ENTERTAINMENT("entertainment", "Entertainment", Icons.Filled.Mic, SystemYellow),
    FITNESS("fitness", "Fitness", Icons.Filled.FitnessCenter, SystemPurple),
    GAMES("games", "Games", Icons.Filled.Casino, SystemGray),
    THEME("theme", "Theme", Icons.Filled.AutoAwesome, SystemGray),
    FLIGHT("flight", "Flight", Icons.Filled.Flight, SystemBlue),
    TRANSFER("transfer", "Transfer", Icons.Filled.DirectionsBus, SystemIndigo),
    PORT("port", "Port", Icons.Filled.Anchor, SystemCyan),
    SAILING("sailing", "Sailing", Icons.Filled.Sailing, SystemTeal),
    OTHER("other", "Other", Icons.Filled.Public, SystemGray);

    companion object {
        /**
         * Compares the input against each wire value in declaration order, ignoring case. Null
         * never matches, so null or an unknown value such as "cruise" returns NONE, while "DINING"
         * returns DINING.
         */
        fun from(wire: String?): ItineraryType =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: NONE
    }
}
