package com.britevik.outbound.core.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsWalk
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.BeachAccess
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.NightlightRound
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.SportsBasketball
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.britevik.outbound.ui.theme.SystemBlue
import com.britevik.outbound.ui.theme.SystemGreen
import com.britevik.outbound.ui.theme.SystemOrange
import com.britevik.outbound.ui.theme.SystemPink
import com.britevik.outbound.ui.theme.SystemPurple
import com.britevik.outbound.ui.theme.SystemRed
import com.britevik.outbound.ui.theme.SystemYellow

/**
 * Activity kind. Wire values are lowercase; each entry carries a display
 * name, a Material icon and a palette color so list rows can render
 * display-ready metadata. The [from] factory falls back to
 * [UserActivityType.OTHER] for any wire value the enum doesn't know about.
 */
enum class UserActivityType(
    val wire: String,
    val displayName: String,
    val icon: ImageVector,
    val color: Color,
) {
    /**
     * Wire strings must stay distinct ignoring case: from returns the first declared match, so a
     * duplicate would make the later entry unreachable by parsing.
     */
    SIGHTSEEING("sightseeing", "Sightseeing", Icons.Filled.Visibility, SystemBlue),
    DINING("dining", "Dining", Icons.Filled.Restaurant, SystemRed),
    SHOPPING("shopping", "Shopping", Icons.Filled.ShoppingBag, SystemPink),
    ENTERTAINMENT("entertainment", "Entertainment", Icons.Filled.Mic, SystemYellow),
    SPA("spa", "Spa & Wellness", Icons.Filled.Spa, SystemMint),
    TOUR("tour", "Tour", Icons.AutoMirrored.Filled.DirectionsWalk, SystemOrange),
    NIGHTLIFE("nightlife", "Nightlife", Icons.Filled.NightlightRound, SystemPurple),
    MUSEUM("museum", "Museum", Icons.Filled.AccountBalance, SystemBrown),
    BEACH("beach", "Beach", Icons.Filled.BeachAccess, SystemCyan),
    SPORTS("sports", "Sports", Icons.Filled.SportsBasketball, SystemGreen),
    TRANSPORTATION("transportation", "Transportation", Icons.Filled.DirectionsCar, SystemIndigo),
    /**
     * OTHER doubles as the fallback, so "other", an unknown value and null all parse to this entry
     * and can't be told apart afterwards.
     */
    OTHER("other", "Other", Icons.Filled.Star, SystemGray);

    /**
     * Only wire is matched, never displayName, so relabelling an entry (as SPA does) leaves
     * parsing unchanged.
     */
    companion object {
        /**
         * Parse a wire string into the enum, ignoring case. Returns [OTHER]
         * for any value not present in the registry above. Never throws.
         */
        fun from(wire: String?): UserActivityType =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: OTHER
    }
}
