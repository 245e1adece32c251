/*
 * Reports whether the active account has any reservation for a trip, using the same fetch, cache
 * and fallback flow as loadPlaces. Without an active account, or on any failure the cache cannot
 * cover, the answer is false.
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Reservation
import com.britevik.outbound.core.model.Trip
import java.io.IOException

internal suspend fun loadHasReservation(trip: Trip): Boolean {
    // Returns false before any query is built or network call is made.
    val accountId = SharedData.activeAccount.value?.id ?: return false
    return runCatching {
        val query = mapOf("tripId" to trip.id, "accountId" to accountId)
        val key = ResponseCache.key("reservations", query)
        val items = try {
            val body = ApiClient.rawGet("reservations", query)
            val reservations = ApiClient.json.decodeFromString<List<Reservation>>(body)
            ApiClient.cacheOnSuccess(body, "reservations", key)
            reservations
        } catch (e: ApiHttpException) {
            // HTTP error responses skip the cache fallback and become false through getOrElse.
            throw e
        } catch (e: IOException) {
            // Network failure: fall back to the cached response, if it still decodes.
            ResponseCache.shared.load("reservations", key)
                ?.let { entry ->
                    runCatching { ApiClient.json.decodeFromString<List<Reservation>>(entry.body) }
                        .getOrNull()
                        ?.also { OfflineState.noteServedFromCache(entry.storedAtMillis) }
                } ?: throw e
        }
        // A live or cached list with at least one reservation gives true, and an empty list gives
        // false.
        items.isNotEmpty()
    }.getOrElse { false }
}
