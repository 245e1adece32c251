/*
 * Defines the app's top-level tabs, each with a wire string, a title and an icon given either as a
 * vector or a drawable resource; DeepLink.tab picks one of these for each destination.
 */
package com.britevik.outbound.core.nav

import androidx.annotation.DrawableRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Sailing
import androidx.compose.ui.graphics.vector.ImageVector
import com.britevik.outbound.R

/** Top-level destinations. */
enum class RootTab(val wire: String, val title: String, val icon: ImageVector?, @DrawableRes val iconRes: Int? = null) {
    TRIPS("trips", "Trips", Icons.Filled.Sailing),
    CHAT("chat", "Chat", Icons.AutoMirrored.Filled.Chat),
    UPDATES("updates", "Updates", Icons.Filled.Notifications),
    /**
     * Only this tab has no vector icon, so a null icon means iconRes holds the drawable.
     */
    OUTBOUNDERS("outbounders", "OUTbounders", null, R.drawable.ic_outbounder),
    ME("me", "Me", Icons.Filled.AccountCircle);

    companion object {
        /**
         * The match is exact and case-sensitive, so null, unknown or differently cased input such
         * as "Chat" falls back to TRIPS.
         */
        fun from(wire: String?): RootTab = entries.firstOrNull { it.wire == wire } ?: TRIPS
    }
}
