/*
 * Builds a fixed registry of ten admin list screens. Each entry pairs a key, title and path with a
 * loader block that fetches a JSON array, decodes it into model records and turns each record into
 * an AdminRow with a title, subtitle, badge and labelled detail fields. Every loader follows the
 * same path: fetch fresh data and cache the raw body once it decodes, or, on an I/O failure,
 * decode the cached body and record that the cache was used. Dated subtitles for trips,
 * itineraries, reminders and announcements come from OUTboundSwift formatters that take the record
 * re-encoded as JSON. Callers find an entry by its key with byKey.
 */
package com.britevik.outbound.feature.admin

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Account
import com.britevik.outbound.core.model.Announcement
import com.britevik.outbound.core.model.Friendship
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.Reminder
import com.britevik.outbound.core.model.Reservation
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.User
import com.britevik.outbound.core.swift.OUTboundSwift
import java.io.IOException

/**
 * Every admin-managed entity. Each entry loads its list from the API (falling back to
 * the last cached response when offline) and maps the records to [AdminRow]s.
 *
 * The `OUTboundSwift` calls below use the shared Swift formatters for the date and
 * range subtitles.
 */
object AdminResources {
    /**
     * The list keeps the order written here, and the ten keys are all distinct, so byKey finds at
     * most one match. Each trailing block is that entry's loader. It passes its own string literal
     * to the API and cache calls rather than reading `path`, so renaming a key or path means
     * editing the literals inside the block as well.
     */
    val all: List<AdminResource> = listOf(
        AdminResource(
            key = "trips",
            title = "Trips",
            path = "trips",
        ) {
            // The key is computed once, before the request, so the write after a successful fetch
            // and the read in the fallback use the identical key. The resource name given here
            // must match the one passed to rawGet, cacheOnSuccess and load.
            val cacheKey = ResponseCache.key("trips", null)
            val trips: List<Trip> = try {
                // A failure here decides the branch. An ApiHttpException is rethrown below, an
                // IOException switches to the cache, and any other exception leaves the loader
                // untouched.
                val body = ApiClient.rawGet("trips", null)
                // Decoding comes before caching, so a body that fails to decode throws here and
                // cacheOnSuccess is skipped, leaving the stored copy in place. A kotlinx
                // serialization error is not an IOException, so it does not fall back to the cache
                // either.
                val decoded = ApiClient.json.decodeFromString<List<Trip>>(body)
                // Reached only after decoding succeeds. The raw body string, not the decoded list,
                // is stored, so the fallback below has to decode it again.
                ApiClient.cacheOnSuccess(body, "trips", cacheKey)
                // The decoded list is the value of the whole try expression.
                decoded
            } catch (e: ApiHttpException) {
                // This clause comes ahead of the IOException clause, so an error response from the
                // server surfaces to the caller as is and is never replaced by stale cached data.
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("trips", cacheKey)
                // A missing cache entry and a cached body that fails to decode (runCatching turns
                // that into null) both reach the elvis and rethrow the original network error.
                // Only a successful decode reports the entry's stored time to OfflineState and
                // returns the stale list.
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Trip>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // An empty list yields no rows. Each Trip becomes one row, titled "Untitled trip" when
            // the name is null, with its status as badge. The subtitle needs the trip serialized
            // back to JSON for the formatter, which costs one encode per row.
            trips.map { trip ->
                AdminRow(
                    id = trip.id,
                    title = trip.name ?: "Untitled trip",
                    // Shared trip date-range formatter.
                    subtitle = OUTboundSwift.tripDateRange(ApiClient.json.encodeToString(Trip.serializer(), trip)),
                    badge = trip.status,
                    detailFields = fieldsOf(
                        "Name" to trip.name, "Status" to trip.status, "Type" to trip.tripType,
                        "Start" to trip.startDate, "End" to trip.endDate,
                        "Start location" to trip.startLocation, "End location" to trip.endLocation,
                        "Timezone" to trip.timezone, "Venue" to trip.venueId,
                        "Identifier" to trip.tripIdentifier, "Waterways" to trip.waterways,
                        "ID" to trip.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "places",
            title = "Places",
            path = "places",
        ) {
            // Same fetch, decode, cache and fallback sequence as trips, with "places" used for
            // both the request and the cache entry.
            val cacheKey = ResponseCache.key("places", null)
            val places: List<Place> = try {
                val body = ApiClient.rawGet("places", null)
                val decoded = ApiClient.json.decodeFromString<List<Place>>(body)
                ApiClient.cacheOnSuccess(body, "places", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("places", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Place>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            places.map { place ->
                AdminRow(
                    id = place.id,
                    title = place.name ?: "Place",
                    subtitle = place.locationName,
                    badge = place.tripId,
                    detailFields = fieldsOf(
                        "Name" to place.name, "Location" to place.locationName, "Trip" to place.tripId,
                        "Latitude" to place.latitude, "Longitude" to place.longitude,
                        "Start" to place.startDate, "End" to place.endDate,
                        "Relevance" to place.relevance, "ID" to place.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "itineraries",
            title = "Itineraries",
            path = "itineraries",
        ) {
            // Same sequence again, under "itineraries". Any change to the fetch-or-cache logic has
            // to be repeated in all ten loaders.
            val cacheKey = ResponseCache.key("itineraries", null)
            val itineraries: List<Itinerary> = try {
                val body = ApiClient.rawGet("itineraries", null)
                val decoded = ApiClient.json.decodeFromString<List<Itinerary>>(body)
                ApiClient.cacheOnSuccess(body, "itineraries", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("itineraries", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Itinerary>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // The range string is computed first, from a fresh JSON encoding of the item. The
            // title falls back to "Activity" and the badge shows the itinerary type.
            itineraries.map { item ->
                // The shared itinerary date-and-time range formatter.
                val range = OUTboundSwift.itineraryDateAndTimeRange(
                    ApiClient.json.encodeToString(Itinerary.serializer(), item),
                )
                AdminRow(
                    id = item.id,
                    title = item.name ?: "Activity",
                    subtitle = range,
                    badge = item.itineraryType,
                    detailFields = fieldsOf(
                        "Name" to item.name, "Type" to item.itineraryType, "Trip" to item.tripId,
                        "Start" to item.startDate, "End" to item.endDate, "All day" to item.allDay,
                        "Timezone" to item.timezone, "Owner" to item.accountId,
                        "Push enabled" to item.pushEnabled, "Push lead (min)" to item.pushMinutesBefore,
                        "ID" to item.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "reminders",
            title = "Reminders",
            path = "reminders",
        ) {
            // Cache key for the "reminders" request, built the same way as in the other loaders.
            val cacheKey = ResponseCache.key("reminders", null)
            val reminders: List<Reminder> = try {
                val body = ApiClient.rawGet("reminders", null)
                val decoded = ApiClient.json.decodeFromString<List<Reminder>>(body)
                ApiClient.cacheOnSuccess(body, "reminders", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("reminders", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Reminder>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // The title falls back to "Reminder" when null. The subtitle comes from the reminder
            // date formatter fed the re-encoded record, and the badge is the trip ID.
            reminders.map { item ->
                AdminRow(
                    id = item.id,
                    title = item.title ?: "Reminder",
                    // Shared reminder date formatter.
                    subtitle = OUTboundSwift.reminderDate(
                        ApiClient.json.encodeToString(Reminder.serializer(), item),
                    ),
                    badge = item.tripId,
                    detailFields = fieldsOf(
                        "Title" to item.title, "Notes" to item.notes, "Trip" to item.tripId,
                        "Owner" to item.accountId, "Date" to item.date,
                        "Location" to item.locationName, "ID" to item.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "announcements",
            title = "Announcements",
            path = "announcements",
        ) {
            // Cache key for "announcements", shared by the write on success and the read on
            // failure.
            val cacheKey = ResponseCache.key("announcements", null)
            val announcements: List<Announcement> = try {
                val body = ApiClient.rawGet("announcements", null)
                val decoded = ApiClient.json.decodeFromString<List<Announcement>>(body)
                ApiClient.cacheOnSuccess(body, "announcements", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("announcements", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Announcement>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // The subject is the title, with an "Announcement" fallback. The detail fields carry
            // both the start date and the push notification date, while the subtitle is only the
            // formatter's output.
            announcements.map { item ->
                // Shared announcement date formatter.
                val date = OUTboundSwift.announcementDate(
                    ApiClient.json.encodeToString(Announcement.serializer(), item),
                )
                AdminRow(
                    id = item.id,
                    title = item.subject ?: "Announcement",
                    subtitle = date,
                    badge = item.tripId,
                    detailFields = fieldsOf(
                        "Subject" to item.subject, "Message" to item.message, "Trip" to item.tripId,
                        "Start" to item.startDate, "Sends push" to item.sendNotification,
                        "Notify at" to item.notificationDate, "ID" to item.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "users",
            title = "Users",
            path = "users",
        ) {
            // Cache key for the "users" list.
            val cacheKey = ResponseCache.key("users", null)
            val users: List<User> = try {
                val body = ApiClient.rawGet("users", null)
                val decoded = ApiClient.json.decodeFromString<List<User>>(body)
                ApiClient.cacheOnSuccess(body, "users", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("users", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<User>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // The title tries name, then email, then "User". A user with no name therefore shows
            // the email as both title and subtitle.
            users.map { user ->
                AdminRow(
                    id = user.id,
                    title = user.name ?: user.email ?: "User",
                    subtitle = user.email,
                    badge = user.status,
                    detailFields = fieldsOf(
                        "Name" to user.name, "Email" to user.email, "Sub" to user.sub,
                        "Status" to user.status, "Enabled" to user.enabled,
                        "Provider" to user.identityProvider, "Created" to user.createdAt,
                        "Last login" to user.lastLoginAt, "ID" to user.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "accounts",
            title = "Accounts",
            path = "accounts",
        ) {
            // Cache key for the "accounts" list.
            val cacheKey = ResponseCache.key("accounts", null)
            val accounts: List<Account> = try {
                val body = ApiClient.rawGet("accounts", null)
                val decoded = ApiClient.json.decodeFromString<List<Account>>(body)
                ApiClient.cacheOnSuccess(body, "accounts", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("accounts", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Account>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // Roles are joined with a comma and a space, so ["admin", "editor"] becomes "admin,
            // editor". An empty role list joins to an empty string, which ifBlank below turns into
            // a null badge.
            accounts.map { account ->
                val roles = account.roles.joinToString(", ")
                // The device fields show only the sizes of the three token lists. The "Roles"
                // detail receives the raw list, while the badge uses the joined string.
                AdminRow(
                    id = account.id,
                    title = account.displayName ?: account.email ?: "Account",
                    subtitle = account.email,
                    badge = roles.ifBlank { null },
                    detailFields = fieldsOf(
                        "Name" to account.displayName, "Email" to account.email, "Roles" to account.roles,
                        "Status" to account.status, "User" to account.userId,
                        "iOS devices" to account.apnsTokens.size,
                        "iOS sandbox devices" to account.apnsSandboxTokens.size,
                        "Android devices" to account.fcmTokens.size,
                        "ID" to account.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "profiles",
            title = "Profiles",
            path = "profiles",
        ) {
            // Cache key for the "profiles" list.
            val cacheKey = ResponseCache.key("profiles", null)
            val profiles: List<Profile> = try {
                val body = ApiClient.rawGet("profiles", null)
                val decoded = ApiClient.json.decodeFromString<List<Profile>>(body)
                ApiClient.cacheOnSuccess(body, "profiles", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("profiles", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Profile>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // Unlike the other loaders, the title is displayName with no fallback string. The
            // subtitle is the current city and the badge is the online status.
            profiles.map { profile ->
                AdminRow(
                    id = profile.id,
                    title = profile.displayName,
                    subtitle = profile.currentCity,
                    badge = profile.onlineStatus,
                    detailFields = fieldsOf(
                        "Nickname" to profile.nickname, "Account" to profile.accountId,
                        "Online status" to profile.onlineStatus,
                        "Location sharing" to profile.locationSharingScope,
                        "Status" to profile.status, "Enabled" to profile.enabled,
                        "Demo profile" to profile.demoProfile, "ID" to profile.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "friendships",
            title = "Friendships",
            path = "friendships",
        ) {
            // Cache key for the "friendships" list.
            val cacheKey = ResponseCache.key("friendships", null)
            val friendships: List<Friendship> = try {
                val body = ApiClient.rawGet("friendships", null)
                val decoded = ApiClient.json.decodeFromString<List<Friendship>>(body)
                ApiClient.cacheOnSuccess(body, "friendships", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("friendships", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Friendship>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // The title uses the parsed status's display name, or "Friendship" when parsedStatus
            // is null. The subtitle puts the from and to profile IDs on either side of an arrow,
            // and the badge is the creation timestamp.
            friendships.map { friendship ->
                AdminRow(
                    id = friendship.id,
                    title = friendship.parsedStatus?.displayName ?: "Friendship",
                    subtitle = "${friendship.fromProfileId} \u2192 ${friendship.toProfileId}",
                    badge = friendship.createdAt,
                    detailFields = fieldsOf(
                        "Status" to friendship.status, "From" to friendship.fromProfileId,
                        "To" to friendship.toProfileId, "Created" to friendship.createdAt,
                        "Accepted" to friendship.acceptedAt, "ID" to friendship.id,
                    ),
                )
            }
        },
        AdminResource(
            key = "reservations",
            title = "Reservations",
            path = "reservations",
        ) {
            // Cache key for the "reservations" list.
            val cacheKey = ResponseCache.key("reservations", null)
            val reservations: List<Reservation> = try {
                val body = ApiClient.rawGet("reservations", null)
                val decoded = ApiClient.json.decodeFromString<List<Reservation>>(body)
                ApiClient.cacheOnSuccess(body, "reservations", cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                // Network failure: serve the last cached copy if it still decodes.
                val cached = ResponseCache.shared.load("reservations", cacheKey)
                cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Reservation>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            reservations.map { reservation ->
                val cabin = reservation.cabinNumber
                // With a cabin number of 12 the subtitle reads "Cabin 12". With no cabin number it
                // stays null. The title falls back to "Reservation".
                AdminRow(
                    id = reservation.id,
                    title = reservation.reservationId ?: "Reservation",
                    subtitle = cabin?.let { "Cabin $it" },
                    badge = reservation.status,
                    detailFields = fieldsOf(
                        "Reservation" to reservation.reservationId, "Trip" to reservation.tripId,
                        "Account" to reservation.accountId, "Status" to reservation.status,
                        "Cabin" to reservation.cabinNumber, "Category" to reservation.cabinCategory,
                        "ID" to reservation.id,
                    ),
                )
            }
        },
    )

    /**
     * Scans the ten entries in order and compares keys exactly, so byKey("trips") returns the
     * trips entry, while byKey("Trips") and any unknown key return null.
     */
    fun byKey(key: String): AdminResource? = all.firstOrNull { it.key == key }
}
