/*
 * Maps the friendship status strings exchanged with the server to enum constants that carry a
 * label, icon and colour for display. Parsing goes through from, which matches case-insensitively
 * and falls back to PENDING.
 */
package com.britevik.outbound.core.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.britevik.outbound.ui.theme.SystemGreen
import com.britevik.outbound.ui.theme.SystemOrange
import com.britevik.outbound.ui.theme.SystemRed

enum class FriendshipStatus(
    val wire: String,
    val displayName: String,
    val icon: ImageVector,
    val color: Color,
) {
    PENDING("pending", "Pending", Icons.Filled.Schedule, SystemOrange),
    ACCEPTED("accepted", "Friends", Icons.Filled.CheckCircle, SystemGreen),
    BLOCKED("blocked", "Blocked", Icons.Filled.Block, SystemRed),
    DECLINED("declined", "Declined", Icons.Filled.Cancel, SystemGray);

    companion object {
        /**
         * Null or unrecognised input yields PENDING, so "Accepted" maps to ACCEPTED but "friend"
         * maps to PENDING.
         */
        fun from(wire: String?): FriendshipStatus =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: PENDING
    }
}
