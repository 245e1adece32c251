/*
 * Gathers the resource names as compile-time string constants, one per resource, in a single
 * object that callers reference instead of repeating the literals.
 */
package com.britevik.outbound.core.model

/** The api's REST resource names. */
object Resource {
    /**
     * Each value is a const val, so it is inlined into every use site at compile time.
     */
    const val TRIPS = "trips"
    const val FLIGHTS = "flights"
    const val PLACES = "places"
    const val LINKS = "links"
    const val ANNOUNCEMENTS = "announcements"
    const val NOTIFICATIONS = "notifications"
    const val PHOTOS = "photos"
    const val TEMPLATES = "templates"
    const val RESERVATIONS = "reservations"
    const val ITINERARIES = "itineraries"
    const val CREW = "crew"
    const val CREW_ASSIGNMENTS = "crewAssignments"
    const val HOTEL_STAYS = "hotelStays"
    const val VENUES = "venues"
    const val REMINDERS = "reminders"
    const val WATERWAY_CACHES = "waterwayCaches"
    const val ACCOUNTS = "accounts"
    const val PROFILES = "profiles"
    const val FRIENDSHIPS = "friendships"
    const val USERS = "users"
    const val USER_ACTIVITIES = "userActivities"
    /**
     * Multi-word values keep camelCase spelling, such as venueGroups, even though the constant
     * names use upper snake case.
     */
    const val VENUE_GROUPS = "venueGroups"
    const val KEYCHAINS = "keychains"
    const val SETTINGS = "settings"
}
