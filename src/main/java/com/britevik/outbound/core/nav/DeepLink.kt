package com.britevik.outbound.core.nav

import android.net.Uri

/**
 * A destination a push notification (or app link) can route the user to. Derived
 * from the FCM `data` payload, using its `target` field plus the optional per-entity id.
 *
 * The payload uses a `target` discriminator (below). When no recognised `target` yields a
 * destination, [parse] falls back to whichever of `conversationId`, `announcementId` or
 * `itineraryId` is present.
 */
sealed interface DeepLink {
    /**
     * Announcement and the bare Updates feed both land on the Updates tab; Trip and Itinerary
     * share the Trips tab.
     */
    val tab: RootTab
        get() = when (this) {
            is Trip, is Itinerary -> RootTab.TRIPS
            is Conversation -> RootTab.CHAT
            is Announcement, Updates -> RootTab.UPDATES
        }

    /** A specific onshore thread. */
    data class Conversation(val id: String) : DeepLink

    /** A specific announcement, optionally scoped to its trip. */
    data class Announcement(val id: String, val tripId: String?) : DeepLink

    /** A specific day in a voyage's exchange. */
    data class Itinerary(val id: String, val tripId: String) : DeepLink

    /** Open a trip's detail screen. */
    data class Trip(val id: String) : DeepLink

    /** Just the Updates feed. */
    data object Updates : DeepLink

    companion object {
        /**
         * Parses an FCM `data` map into a [DeepLink]. Trims whitespace and drops "nil" /
         * "null" sentinels. Always returns a value: when nothing else matches it falls
         * back to the Updates feed rather than dead-ending the tap.
         */
        fun parse(data: Map<String, String?>): DeepLink {
            // Only the exact lowercase "nil" and "null" are dropped, so "NULL" survives as an id.
            fun str(key: String): String? =
                data[key]?.trim()?.takeIf { it.isNotEmpty() && it != "nil" && it != "null" }

            val tripId = str("tripId")
            // A recognised target whose id is missing does not return here but falls through to
            // the id fallback below. Only "updates" always returns.
            when (str("target")?.lowercase()) {
                "chat" -> str("conversationId")?.let { return Conversation(it) }
                "announcement" -> str("announcementId")?.let { return Announcement(it, tripId) }
                "updates" -> str("announcementId")
                    ?.let { return Announcement(it, tripId) }
                    ?: return Updates
                "itinerary" -> if (tripId != null) {
                    // An itinerary needs both ids; with only tripId it later falls back to Trip.
                    str("itineraryId")?.let { return Itinerary(it, tripId) }
                }
                "trip" -> tripId?.let { return Trip(it) }
            }
            // No usable `target`: fall back to whichever id is present.
            str("conversationId")?.let { return Conversation(it) }
            // Fallback order sets precedence. With no usable target, a payload carrying both
            // conversationId and announcementId opens the conversation.
            str("announcementId")?.let { return Announcement(it, tripId) }
            if (tripId != null) str("itineraryId")?.let { return Itinerary(it, tripId) }
            tripId?.let { return Trip(it) }
            return Updates
        }

        /**
         * Parses an `outbound://` app link into a [DeepLink] so a tapped link opens the
         * matching in-app surface. Returns null for any URI that isn't a recognised entity.
         *
         *   outbound://updates                    → Updates
         *   outbound://announcement/{id}          → Announcement
         *   outbound://trip/{id}                  → Trip
         *   outbound://conversation/{id}          → Conversation
         *   outbound://itinerary/{id}?tripId=     → Itinerary
         */
        fun parse(uri: Uri): DeepLink? {
            // A null scheme also fails this check and yields null.
            if (!uri.scheme.equals("outbound", ignoreCase = true)) return null
            val host = uri.host ?: return null
            // Only the host selector is matched case-insensitively; ids are kept as given.
            val selector = host.lowercase()
            val firstSegment = uri.pathSegments.firstOrNull { it.isNotEmpty() }
            return when (selector) {
                "updates" -> Updates
                "trip" -> firstSegment?.let { Trip(it) }
                "announcement" -> firstSegment?.let { Announcement(it, null) }
                "conversation" -> firstSegment?.let { Conversation(it) }
                "itinerary" -> {
                    // Unlike push parsing, the id is neither trimmed nor checked for "nil"/"null";
                    // only empty counts as absent.
                    val tripId = uri.getQueryParameter("tripId")?.takeIf { it.isNotEmpty() }
                    if (firstSegment != null && tripId != null) Itinerary(firstSegment, tripId) else null
                }
                else -> null
            }
        }
    }
}
