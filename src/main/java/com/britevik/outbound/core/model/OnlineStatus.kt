/*
 * Maps a presence string to one of four states, each carrying a display label and a theme color,
 * and parses incoming strings without regard to case.
 */
package com.britevik.outbound.core.model

import androidx.compose.ui.graphics.Color
import com.britevik.outbound.ui.theme.SystemGreen
import com.britevik.outbound.ui.theme.SystemOrange
import com.britevik.outbound.ui.theme.SystemRed

enum class OnlineStatus(val wire: String, val displayName: String, val color: Color) {
    ONLINE("online", "Online", SystemGreen),
    BUSY("busy", "Busy", SystemOrange),
    OFFLINE("offline", "Offline", SystemRed),
    INCOGNITO("incognito", "Incognito", SystemGray);

    /**
     * Matching ignores case, so "BUSY" gives BUSY, while null equals no entry's wire value and
     * takes the fallback.
     */
    companion object {
        // Unknown or missing values fall back to OFFLINE
        fun from(wire: String?): OnlineStatus =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: OFFLINE
    }
}
