package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.HotelStay
import java.io.IOException
import kotlinx.serialization.builtins.ListSerializer

/**
 * Loads `hotelStays` for [filter], the raw query (field name -> value).
 *
 * A non-2xx reply resolves to empty. On a transport failure the last cached body is served (and noted
 * in [OfflineState]) when it still decodes; otherwise the result is empty. Any other failure also
 * resolves to empty.
 */
internal suspend fun loadHotelStays(filter: Map<String, String>): List<HotelStay> {
    return runCatching {
        val wire = "hotelStays"
        // Built from the same wire name and filter for both store and load, so the fallback finds
        // this query's entry.
        val cacheKey = ResponseCache.key(wire, filter)
        try {
            val body = ApiClient.rawGet(wire, filter)
            val stays: List<HotelStay> = ApiClient.json.decodeFromString(ListSerializer(HotelStay.serializer()), body)
            // Cached only after the body decodes, so a reply that fails to decode never replaces
            // the last good cache entry.
            ApiClient.cacheOnSuccess(body, wire, cacheKey)
            stays
        } catch (e: ApiHttpException) {
            // A genuine non-2xx server reply is authoritative; serving a stale body would mask the real state.
            emptyList()
        } catch (_: IOException) {
            // Transport failure -> serve the last-known `hotelStays` body so the hotel feature keeps working offline.
            val cached = ResponseCache.shared.load(wire, cacheKey)
            val stays = cached?.let {
                // A cached body that no longer decodes becomes null here, so the result is empty
                // and no offline serve is noted.
                runCatching { ApiClient.json.decodeFromString(ListSerializer(HotelStay.serializer()), it.body) }.getOrNull()
            }
            if (cached != null && stays != null) {
                OfflineState.noteServedFromCache(cached.storedAtMillis)
                stays
            } else {
                emptyList()
            }
        }
    }.getOrDefault(emptyList())
}
