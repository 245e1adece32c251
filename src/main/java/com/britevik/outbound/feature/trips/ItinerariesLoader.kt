package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Itinerary
import java.io.IOException
import kotlinx.serialization.builtins.ListSerializer

/**
 * Loads `itineraries` for [filter], the raw query (field name -> value).
 *
 * A non-2xx reply resolves to empty. On a transport failure the last cached body is served (and noted
 * in [OfflineState]) when it still decodes; otherwise the result is empty. Any other failure also
 * resolves to empty.
 */
internal suspend fun loadItineraries(filter: Map<String, String>): List<Itinerary> {
    return runCatching {
        val wire = "itineraries"
        // Same key for saving and loading, so the offline fallback reads the entry stored for this
        // exact filter.
        val cacheKey = ResponseCache.key(wire, filter)
        try {
            val body = ApiClient.rawGet(wire, filter)
            val itineraries: List<Itinerary> = ApiClient.json.decodeFromString(ListSerializer(Itinerary.serializer()), body)
            // Stored only after decoding succeeds; a body that fails to decode skips this and
            // leaves the earlier cached copy intact.
            ApiClient.cacheOnSuccess(body, wire, cacheKey)
            itineraries
        } catch (e: ApiHttpException) {
            // A genuine non-2xx server reply is authoritative; serving a stale body would mask the real state.
            emptyList()
        } catch (_: IOException) {
            // Transport failure -> serve the last-known `itineraries` body so the itinerary surface keeps working offline.
            val cached = ResponseCache.shared.load(wire, cacheKey)
            val itineraries = cached?.let {
                // A stale body that fails to decode yields null, giving an empty list without
                // marking the result as served from cache.
                runCatching { ApiClient.json.decodeFromString(ListSerializer(Itinerary.serializer()), it.body) }.getOrNull()
            }
            if (cached != null && itineraries != null) {
                OfflineState.noteServedFromCache(cached.storedAtMillis)
                itineraries
            } else {
                emptyList()
            }
        }
    }.getOrDefault(emptyList())
}
